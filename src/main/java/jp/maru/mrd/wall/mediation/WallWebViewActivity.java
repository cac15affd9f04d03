/*
 * Renders the HTML string from the launching intent's "html" extra in a full-screen WebView,
 * loaded as UTF-8 text/html with no base URL.
 */
package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the wall page given in the extra "html".
 */
public class WallWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "UTF-8", null);
        setContentView(webView);
    }
}
