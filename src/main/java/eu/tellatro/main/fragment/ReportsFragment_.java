/*
 * Subclass of ReportsFragment that performs its AndroidAnnotations wiring. It injects
 * OnBoardingManager, WebServerService and NavigationModule on create and inflates fragment_reports
 * when the parent gives no view. It then binds the list, banner and banner text, attaches the
 * banner click handler and calls init(). onCreate registers this fragment on its own notifier,
 * onViewCreated fires it, and onViewChanged binds the fields before init(), so init() and
 * updateUI() see the bound views. onDestroyView clears the view fields, which makes updateUI()
 * skip its work until the views are bound again.
 */
package eu.tellatro.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsFragment_ extends ReportsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in onCreate and notifies them once per onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers here, then restores the previous
        // notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held, that is before onCreateView and after
        // onDestroyView.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the parent wins; fragment_reports is inflated only when the parent returns
        // null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reports, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling reportBanner matters beyond freeing memory: updateUI() checks it and skips while
        // the view is gone.
        contentView_ = null;
        reports = null;
        reportBanner = null;
        reportBannerText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean comes from getInstance_ with the activity as context, so the fragment must be
        // attached when onCreate runs.
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged and, through it, init(), which registers with the provider again and
        // rebuilds the adapter on each view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportsFragment_.FragmentBuilder_ builder() {
        return new ReportsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for any class not stored by putBean.
        return (T) beans_.get(beanClass);
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        reports = (RecyclerView) hasViews.internalFindViewById(R.id.reports);
        reportBanner = (CardView) hasViews.internalFindViewById(R.id.reportBanner);
        reportBannerText = (TextView) hasViews.internalFindViewById(R.id.reportBannerText);
        // The click handler is attached only when the layout contains reportBanner; otherwise the
        // field stays null and no listener is set.
        if (reportBanner != null) {
            reportBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    handleReportBannerClick();
                }
            });
        }
        // Runs last so init() sees the bound RecyclerView and banner views.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ReportsFragment_.FragmentBuilder_, ReportsFragment> {

        @Override
        public ReportsFragment build() {
            // Returns this subclass carrying the builder's arguments; only this type gets the
            // injection and view bindings above.
            ReportsFragment_ fragment_ = new ReportsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
