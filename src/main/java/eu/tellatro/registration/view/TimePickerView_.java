/*
 * Subclass of TimePickerView that inflates the time-picker layout, finds the header, button and
 * both wheels, and supplies the RoleManager, using the AndroidAnnotations view-change notifier.
 * Each constructor runs init_, which registers this object on its own notifier and fetches the
 * manager. onFinishInflate inflates once and notifies, so onViewChanged binds the views, attaches
 * the button's click handler and then runs init to set the year range. The build methods call
 * onFinishInflate directly, since Android makes that call on its own only for views inflated from
 * XML.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.RoleManager_;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimePickerView_
    extends TimePickerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the views bound at most once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimePickerView_(Context context) {
        super(context);
        init_();
    }

    public TimePickerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TimePickerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public TimePickerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static TimePickerView build(Context context) {
        TimePickerView_ instance_ = new TimePickerView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflate first, then notify: the lookups in onViewChanged need the children this call
            // adds.
            inflate(getContext(), R.layout.view_time_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration attaches to this view's notifier only; the previous notifier is restored so
        // objects created afterwards are not affected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only the RoleManager is needed here; the base class uses no authentication manager.
        roleManager = RoleManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static TimePickerView build(Context context, AttributeSet attrs) {
        TimePickerView_ instance_ = new TimePickerView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TimePickerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TimePickerView_ instance_ = new TimePickerView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TimePickerView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TimePickerView_ instance_ = new TimePickerView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup may return null if the layout lacks that id; only the button's listener
        // checks for that.
        timePickerHeader = (TextView) hasViews.internalFindViewById(R.id.timePickerHeader);
        timePickerButton = (FancyButton) hasViews.internalFindViewById(R.id.timePickerButton);
        yearPicker = (WheelYearPicker) hasViews.internalFindViewById(R.id.yearPicker);
        monthPicker = (WheelMonthPicker) hasViews.internalFindViewById(R.id.monthPicker);
        {
            View view = (View) timePickerButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimePickerView_.this.handleTimePickerButtonClick();
                    }
                });
            }
        }
        // init is called last because it configures yearPicker, which is set only by the lookups
        // above.
        init();
    }

}
