// Stand-in for the Fast Android Networking library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built HTTP request that is run through OkHttp and delivers the raw response.
 */
public class ANRequest {

    private final Spec spec;

    private ANRequest(Spec spec) {
        this.spec = spec;
    }

    /**
     * Runs the request on the configured executor (a new thread if none was set)
     * and hands the unclosed response, or an error for an I/O failure, to the
     * listener on that same thread.
     *
     * @param listener receives the response or the error
     */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                execute(listener);
            }
        };
        if (spec.executor != null) {
            spec.executor.execute(task);
        } else {
            Thread thread = new Thread(task, "ANRequest " + spec.method);
            thread.start();
        }
    }

    private void execute(OkHttpResponseListener listener) {
        Response response;
        try {
            OkHttpClient client = spec.client != null ? spec.client : new OkHttpClient();
            response = client.newCall(toOkHttpRequest()).execute();
        } catch (IOException e) {
            listener.onError(new ANError(e));
            return;
        } catch (IllegalArgumentException e) {
            // A malformed URL or header is reported like any other failed request.
            listener.onError(new ANError(e));
            return;
        }
        listener.onResponse(response);
    }

    private Request toOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(spec.url);
        // header() replaces an earlier value of the same name, and OkHttp sets a form body's own
        // content type over any given one.
        for (Map.Entry<String, String> header : spec.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if ("POST".equals(spec.method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : spec.bodyParameters.entrySet()) {
                form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
            builder.post(form.build());
        } else {
            builder.get();
        }
        return builder.build();
    }

    /** Settings shared by both builders. */
    private static final class Spec {
        final String method;
        final String url;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();
        OkHttpClient client;
        Priority priority = Priority.MEDIUM;
        Executor executor;

        Spec(String method, String url) {
            this.method = method;
            this.url = url;
        }
    }

    /**
     * The settings both builders share; each setter returns the builder itself.
     *
     * @param <T> the builder's own type
     */
    public abstract static class RequestBuilder<T extends RequestBuilder<T>> {

        final Spec spec;

        RequestBuilder(String method, String url) {
            this.spec = new Spec(method, url);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        /**
         * Sets the OkHttp client that runs the request.
         */
        public T setOkHttpClient(OkHttpClient client) {
            spec.client = client;
            return self();
        }

        /**
         * Adds all the given headers.
         */
        public T addHeaders(Map<String, String> headers) {
            spec.headers.putAll(headers);
            return self();
        }

        /**
         * Adds one header, replacing an earlier value of the same name.
         */
        public T addHeaders(String key, String value) {
            spec.headers.put(key, value);
            return self();
        }

        /**
         * Sets the request's priority.
         */
        public T setPriority(Priority priority) {
            spec.priority = priority;
            return self();
        }

        /**
         * Sets the executor the request runs and delivers on.
         */
        public T setExecutor(Executor executor) {
            spec.executor = executor;
            return self();
        }

        /**
         * Builds the request.
         */
        public ANRequest build() {
            return new ANRequest(spec);
        }
    }

    /**
     * Builds a GET request.
     */
    public static class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    /**
     * Builds a POST request whose body is a URL-encoded form.
     */
    public static class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

        public PostRequestBuilder(String url) {
            super("POST", url);
        }

        /**
         * Adds form fields to the body, sent as application/x-www-form-urlencoded.
         */
        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        spec.bodyParameters.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }
    }
}
