/*
 * Completes PopUpView by inflating its layout, finding its views, attaching the button taps and
 * then running bind(). The constructor only registers this view on its own notifier. build() then
 * calls onFinishInflate, which inflates the layout once and notifies, and that triggers
 * onViewChanged. The model is stored before inflation, so bind() can read it when onViewChanged
 * calls it.
 */
package eu.tellatro.popup.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.popup.model.PopupViewModel;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates R.layout.view_popup into itself, binds its views and button taps, then calls bind().
 */
public final class PopUpView_
    extends PopUpView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation if onFinishInflate runs again, for example once from
     * build() and once from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This view's own notifier. init_ registers the view on it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopUpView_(Context context, PopupViewModel model) {
        super(context, model);
        init_();
    }

    /**
     * The model is stored by the constructor before onFinishInflate, so bind can read it.
     */
    public static PopUpView build(Context context, PopupViewModel model) {
        PopUpView_ instance_ = new PopUpView_(context, model);
        // The constructor does not inflate anything. If an instance is made with new PopUpView_
        // and this call is skipped, the view fields stay null and bind() never runs.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_popup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The super call runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier, registers the view on it, then restores the previous
        // notifier. This way the registration lands on this instance and the notifier that was
        // current before is left unchanged.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier
            .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        upperTitleView = ((TextView) hasViews.internalFindViewById(R.id.upperTitleView));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        popupTitleView = ((TextView) hasViews.internalFindViewById(R.id.popupTitleView));
        popupDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.popupDescriptionView));
        upperButton = ((Button) hasViews.internalFindViewById(R.id.upperButton));
        lowerButton = ((Button) hasViews.internalFindViewById(R.id.lowerButton));
        // A listener is attached only when the layout contains that button.
        if (upperButton != null) {
            upperButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PopUpView_.this.handleUpperButtonClick();
                }

            }
            );
        }
        if (lowerButton != null) {
            lowerButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PopUpView_.this.handleLowerButtonClick();
                }

            }
            );
        }
        // Runs last, so all six view fields are already assigned when bind() reads them.
        bind();
    }

}
