/*
 * Concrete row view that inflates view_diagnosis into itself once, then looks up the title, arrow,
 * root and header views. Taps on the root are routed to openDiagnosisList. roleManager is obtained
 * in init_ during construction, before any bind or tap can use it.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiagnosisItemView_
    extends DiagnosisItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating a second time when both build and the framework call
     * it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiagnosisItemView_(Context context) {
        super(context);
        init_();
    }

    public DiagnosisItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DiagnosisItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public DiagnosisItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static DiagnosisItemView build(Context context) {
        DiagnosisItemView_ instance = new DiagnosisItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_diagnosis, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier only while registering, so onViewChanged fires from this
     * view's own inflation. Restoring the previous notifier matters when views are constructed
     * inside one another. RoleManager_.getInstance_ supplies the roleManager that
     * openDiagnosisList uses.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static DiagnosisItemView build(Context context, AttributeSet attrs) {
        DiagnosisItemView_ instance = new DiagnosisItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DiagnosisItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DiagnosisItemView_ instance = new DiagnosisItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static DiagnosisItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        DiagnosisItemView_ instance = new DiagnosisItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs after the layout is inflated. The bind overloads depend on diagnosisTitle, rightArrow,
     * itemHeader and diagnosisHeaderTitle being set here, so binding before inflation fails on
     * null views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        diagnosisTitle = ((TextView) hasViews.internalFindViewById(R.id.diagnosisTitle));
        rightArrow = ((ImageView) hasViews.internalFindViewById(R.id.rightArrow));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        itemHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.itemHeader));
        diagnosisHeaderTitle = ((TextView) hasViews.internalFindViewById(R.id.diagnosisHeaderTitle));
        // The whole row is the tap target. If the layout has no root view, taps do nothing.
        if (root != null) {
            root.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View viewArg) {
                    openDiagnosisList();
                }

            }
            );
        }
    }

}
