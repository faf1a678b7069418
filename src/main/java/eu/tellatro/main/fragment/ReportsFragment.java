/*
 * Shows the user's reports as a list, plus an optional subscription banner that opens the
 * subscription screen when tapped. Data arrives through bind() from the host activity, which acts
 * as the StatusDataProvider. init() registers for that data and sets up an empty adapter, and
 * updateUI() fills the banner and list from the last ReportsScreenDTO received. updateUI() is
 * called from both init() and bind(), and does nothing until both the data and the views exist, so
 * bind() may arrive before or after the views are bound.
 */
package eu.tellatro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.MainActivity;
import eu.tellatro.SubscriptionActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.adapter.ReportAdapter;
import eu.tellatro.main.controller.StatusDataListener;
import eu.tellatro.main.controller.StatusDataProvider;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.PersonalUserReportInfoDTO;
import eu.tellatro.main.model.ReportsScreenDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class ReportsFragment extends CoreFragment implements StatusDataListener {
    private static final String TAG = ReportsFragment.class.getSimpleName();

    @ViewById(R.id.reports)
    RecyclerView reports;

    @ViewById(R.id.reportBanner)
    CardView reportBanner;

    @ViewById(R.id.reportBannerText)
    TextView reportBannerText;

    /**
     * Set in onAttach from the host activity; init() dereferences it, so the fragment must be
     * attached before views are bound.
     */
    protected StatusDataProvider provider;

    protected ReportAdapter reportAdapter;

    @Bean
    protected OnBoardingManager onBoardingManager;

    @Bean
    protected WebServerService webServerService;

    @Bean
    protected NavigationModule navigation;

    /**
     * Last screen data received through bind(); null until the first bind.
     */
    protected ReportsScreenDTO reportsScreenDTO;

    @AfterViews
    protected void init() {
        // Subscribes this fragment to status updates, after which the provider can deliver data
        // through bind().
        provider.addStatusDataListener(this);

        // Starts empty; rows appear only once updateUI() passes report data to the adapter.
        ArrayList<PersonalUserReportInfoDTO> reports = new ArrayList<>();
        reportAdapter = new ReportAdapter(getContext(), reports);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        this.reports.setHasFixedSize(true);
        this.reports.setLayoutManager(new LinearLayoutManager(getContext()));
        this.reports.setAdapter(reportAdapter);

        // Renders data that may have arrived through bind() before the views existed.
        updateUI();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other activity makes this cast throw a
        // ClassCastException.
        provider = (MainActivity) context;
    }

    /**
     * Sets a fixed "Reports" title; the argument is not read.
     */
    public void setTitle(MainScreenDTO mainScreenDTO) {
        ((CoreActivity) getActivity()).getSupportActionBar().setTitle("Reports");
    }

    protected void updateUI() {
        // Both checks are needed: reportBanner is null before views are bound and after
        // onDestroyView, and reportsScreenDTO is null before the first bind.
        if (reportsScreenDTO != null && reportBanner != null) {
            // A non-null subscribe text shows the banner with that text; null hides both the
            // banner and its text.
            if (reportsScreenDTO.getSubscribeText() != null) {
                reportBanner.setVisibility(View.VISIBLE);
                reportBannerText.setVisibility(View.VISIBLE);
                reportBannerText.setText(reportsScreenDTO.getSubscribeText());
            } else {
                reportBanner.setVisibility(View.GONE);
                reportBannerText.setVisibility(View.GONE);
            }
            // Only the first report group is shown, so getReportGroups() must be non-null and hold
            // at least one group. With two groups, the second group's entries never appear.
            reportAdapter.update(reportsScreenDTO.getReportGroups().get(0).getReportInfos());
        }
    }

    @Click(R.id.reportBanner)
    protected void handleReportBannerClick() {
        SubscriptionActivity_.intent(this).start();
    }

    @Override
    public void bind(MainScreenDTO mainScreenDTO) {
        // Replaces the stored data entirely. A null reports screen makes updateUI() skip, which
        // leaves the previous list on screen.
        reportsScreenDTO = mainScreenDTO.getReportsScreen();
        updateUI();
    }

}
