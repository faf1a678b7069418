/*
 * Completes ExaminationHeaderView. Each constructor registers the view on its own notifier.
 * onFinishInflate inflates view_examination_header once and fires onViewChanged, which assigns
 * titleText. The build factories call onFinishInflate themselves so instances made in code get the
 * same setup.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExaminationHeaderView_ extends ExaminationHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the header layout is inflated and titleText bound at most once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExaminationHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ExaminationHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ExaminationHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ExaminationHeaderView build(Context context) {
        ExaminationHeaderView_ instance = new ExaminationHeaderView_(context);
        // Code-created views are not inflated from XML, so this call inflates the layout before
        // the instance is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as root attaches the header layout's children directly to the
            // view.
            inflate(getContext(), R.layout.view_examination_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap makes registration land on this instance's notifier; the previous one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static ExaminationHeaderView build(Context context, AttributeSet attrs) {
        ExaminationHeaderView_ instance = new ExaminationHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ExaminationHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ExaminationHeaderView_ instance = new ExaminationHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no titleText id, and bind would then fail.
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleText));
    }

}
