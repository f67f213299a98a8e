/*
 * Shows the page from the terms_url string resource in a WebView, under a usage statement, with a
 * spinner dialog up while the first page loads. onCreateView fills the statement, builds the
 * dialog and the WebView client, and then starts the load. The client's callbacks close the dialog
 * or show load errors as a toast. The dialog field is shared by onCreateView, the client and
 * onDestroyView.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovel.cekduit.R;

public class TermsFragment extends Fragment {
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_terms, container, false);

        TextView usageText = (TextView) rootView.findViewById(R.id.usageText);
        // The splash_usage string takes the app name as its format argument, so the statement
        // names the app without writing it out here.
        String usageStatement = getString(R.string.splash_usage,
                getString(R.string.app_name));
        usageText.setText(usageStatement);

        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Shown before loadUrl so it covers the first load. onPageFinished closes it, or
        // onDestroyView when the view goes first.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.dialog_title_info));
        progressDialog.setMessage(getString(R.string.dialog_title_msg));
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // This fires again for every page followed through shouldOverrideUrlLoading, so
                // the dialog is dismissed only while it is still showing.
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
                // Links stay in this WebView: it loads the URL itself and returns true, so the
                // WebView does not pass the link to another handler.
                view.loadUrl(url);
                return true;
            }
        });

        String url = getString(R.string.terms_url);

        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
