/*
 * Shows a report page in a WebView. init logs an analytics event carrying the report's icon, sets
 * the action bar title from the report, installs a client that keeps a progress bar and its label
 * visible until a page finishes, and then loads the report URL. The report DTO and the three views
 * must already be assigned when init runs; ReportActivity_ assigns them from the intent extras and
 * the inflated layout.
 */
package eu.tellatro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.main.model.PersonalUserReportInfoDTO;
import eu.tellatro.shared.AnalyticHelper;

public class ReportActivity extends CoreActivity {

    PersonalUserReportInfoDTO personalUserReportInfoDTO;

    WebView reportWebView;

    ProgressBar reportProgressbar;

    TextView reportProgressbarText;

    protected void init() {
        Bundle bundle = new Bundle();
        bundle.putString("open_report", personalUserReportInfoDTO.getIcon());
        AnalyticHelper.logAnalyticEvent(this, "open_report", bundle);

        getSupportActionBar().setTitle(personalUserReportInfoDTO.getTitle());

        AppWebViewClients webViewClients = new AppWebViewClients(reportProgressbar, reportProgressbarText);
        reportWebView.setWebViewClient(webViewClients);
        reportWebView.loadUrl(personalUserReportInfoDTO.getUrl());
        reportWebView.getSettings().setJavaScriptEnabled(true);
    }

    class AppWebViewClients extends WebViewClient {

        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar, TextView text){
            this.progressBar=progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Uses the activity's label field, not the constructor argument; both refer to the
            // same view when the client is built from init.
            reportProgressbarText.setVisibility(View.GONE);
        }
    }

}
