package eu.tellatro;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;

import io.noties.markwon.Markwon;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Downloads the Markdown text at url and renders it into a TextView. The request goes out without
 * the app's server headers, since the document may live on another host.
 */
@EActivity(R.layout.activity_markdown_info)
public class MarkdownInfoActivity extends CoreActivity {

    @Extra
    protected String url;

    @ViewById
    protected TextView markdownTextView;

    @ViewById
    protected ProgressBar progressBar;

    @AfterViews
    protected void init() {
        progressBar.setVisibility(View.VISIBLE);
        fetchMarkdown();
    }

    @Background
    void fetchMarkdown() {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                showMarkdown(response.body().string());
            } else {
                showError();
            }
        } catch (IOException e) {
            showError();
        }
    }

    @UiThread
    void showMarkdown(String markdown) {
        progressBar.setVisibility(View.GONE);
        Markwon.create(this).setMarkdown(markdownTextView, markdown);
    }

    @UiThread
    void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.Network_error_Message), Toast.LENGTH_SHORT).show();
    }
}
