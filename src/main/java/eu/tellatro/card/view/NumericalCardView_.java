/*
 * Creates NumericalCardView instances wired to the view_numerical_card layout. Construction
 * registers the view with a private OnViewChangedNotifier. onFinishInflate inflates the layout
 * into the view once and fires the notifier, whose callback onViewChanged looks up
 * nominalCardContainer. Each static build overload calls onFinishInflate right after constructing,
 * so a caller can use the returned view immediately.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumericalCardView_ extends NumericalCardView
    implements HasViews, OnViewChangedListener {

  /**
   * Set on the first inflation; later onFinishInflate calls skip inflating but still reach the
   * parent's onFinishInflate.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NumericalCardView_(Context context) {
    super(context);
    init_();
  }

  public NumericalCardView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public NumericalCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public NumericalCardView_(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  /**
   * Returns a view whose nominalCardContainer is already assigned, ready for bind.
   */
  public static NumericalCardView build(Context context) {
    NumericalCardView_ instance = new NumericalCardView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_numerical_card, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static current notifier is swapped to this view's own notifier for the one registration
    // and then put back, so registrations made elsewhere keep going to their own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static NumericalCardView build(Context context, AttributeSet attrs) {
    NumericalCardView_ instance = new NumericalCardView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static NumericalCardView build(Context context, AttributeSet attrs, int defStyleAttr) {
    NumericalCardView_ instance = new NumericalCardView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  public static NumericalCardView build(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    NumericalCardView_ instance = new NumericalCardView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The cast assumes the layout's nominalCardContainer element is a LinearLayout; any other type
    // fails here with a ClassCastException.
    nominalCardContainer = (LinearLayout) hasViews.internalFindViewById(R.id.nominalCardContainer);
  }
}
