/*
 * Shows the page from the privacy_url string resource in a WebView, with a spinner dialog up while
 * the first page loads. onCreateView sets up the view, builds the dialog and the WebView client,
 * and then starts the load. The client's callbacks close the dialog or report load errors as a
 * toast. The dialog field is shared by onCreateView, the client and onDestroyView.
 */
package com.lanrovel.cekduit.ui.screen.legal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrovel.cekduit.R;

public class PrivacyFragment extends Fragment {
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_privacy, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scrollbars sit over the content and stay visible instead of fading, so the reader can
        // always see how long the page is.
        webView.setScrollbarFadingEnabled(false);

        // The dialog is shown before loadUrl so it covers the whole first load. onPageFinished
        // closes it, or onDestroyView when the view goes first.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.dialog_title_info));
        progressDialog.setMessage(getString(R.string.dialog_title_msg));
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // This runs for every finished page, including links followed through
                // shouldOverrideUrlLoading, so the check stops a second dismiss of a dialog that
                // is already closed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this same WebView. Returning true tells the WebView that
                // the URL was handled here, so no other app is asked to open it.
                view.loadUrl(url);
                return true;
            }
        });

        String url = getString(R.string.privacy_url);
        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
