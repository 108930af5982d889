/*
 * Shows one WebView filled from the fragment arguments, checked in order: a url to load, else HTML
 * text, else an action naming a backend service. For the action, the service url is fetched on the
 * network pool and loaded back on the view's thread, with a message shown in its place when none
 * comes back.
 */
package it.taldalor.edicola.webchild;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import it.taldalor.utility.AppExecutors;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.response.KabotoResponse;

/**
 * A web page: the argument "url", or "data" as HTML, or for "action" ("open.webview.KEY") the url
 * that the backend gives for the service KEY.
 */
public class WebChildFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        if (args.getString("url") != null) {
            webView.loadUrl(args.getString("url"));
        } else if (args.getString("data") != null) {
            mostraHtml(webView, args.getString("data"));
        } else {
            // Splits on literal dots and takes the third part: "open.webview.KEY" gives "KEY", and
            // "open.webview.a.b" would give "a".
            final String service = args.getString("action").split("\\.")[2];
            final Context context = getActivity();
            AppExecutors.getInstance().networkIO().execute(() -> {
                KabotoResponse response = CallAPI.getServiceUrl(context, service);
                // Only the first entry's url is used; a null response, a null list or an empty
                // list leaves url null.
                final String url = response != null && response.getResult().getData() != null
                        && response.getResult().getData().size() > 0 ? response.getResult().getData().get(0).getUrl() : null;
                // Runs once the view is attached, or never if it is already gone.
                webView.post(() -> {
                    if (url != null) {
                        webView.loadUrl(url);
                    } else {
                        mostraHtml(webView, "Pagina non disponibile, controlla la connessione e riprova.");
                    }
                });
            });
        }
        return webView;
    }

    private static void mostraHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
