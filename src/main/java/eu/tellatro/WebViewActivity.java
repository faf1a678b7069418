package eu.tellatro;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at url in a WebView, with title in the action bar. The progress bar hides once
 * the first page has finished loading.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends CoreActivity {

    @Extra
    protected String url;

    @Extra
    protected String title;

    @ViewById
    protected WebView webView;

    @ViewById
    protected ProgressBar progressBar;

    @AfterViews
    protected void init() {
        getSupportActionBar().setTitle(title);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of being handed to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
