/*
 * Makes the basic card item view build its own children. On the first onFinishInflate() it
 * inflates the basic item layout into itself, looks up each child by id, stores it in the parent's
 * fields and then calls the parent's bind(). Each constructor registers the instance on its own
 * notifier. Each static build() factory constructs the view and calls onFinishInflate(), so views
 * made in code follow the same inflate-and-bind path as views inflated from XML.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationCardBasicItemView_ extends InformationCardBasicItemView
    implements HasViews, OnViewChangedListener {

  /**
   * Set on the first onFinishInflate() call. A later call, whether from the framework or from
   * build(), skips inflation and lookup and only reaches the parent's onFinishInflate().
   */
  private boolean alreadyInflated_ = false;

  /**
   * Per-instance notifier that holds this view as its listener; calling notifyViewChanged on it is
   * what triggers onViewChanged after inflation.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public InformationCardBasicItemView_(Context context) {
    super(context);
    init_();
  }

  public InformationCardBasicItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public InformationCardBasicItemView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public InformationCardBasicItemView_(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  /**
   * Passes the builder to the parent constructor, but inflation and view lookup still wait for
   * onFinishInflate, which build(context, builder) calls right away.
   */
  public InformationCardBasicItemView_(Context context, InformationCardBasicItemView.ItemViewBuilder builder) {
    super(context, builder);
    init_();
  }

  public static InformationCardBasicItemView build(Context context) {
    InformationCardBasicItemView_ instance = new InformationCardBasicItemView_(context);
    // The layout inflater does not call onFinishInflate on views created in code, so the factory
    // calls it to inflate and bind before returning.
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_information_card_basic_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // registerOnViewChangedListener adds to whichever notifier is current, so this notifier is
    // swapped in just long enough to register this view, and then the previous one is put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a view of the wrong type fails with a ClassCastException where the
    // result is cast in onViewChanged.
    return (T) findViewById(id);
  }

  public static InformationCardBasicItemView build(Context context, AttributeSet attrs) {
    InformationCardBasicItemView_ instance = new InformationCardBasicItemView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardBasicItemView build(Context context, AttributeSet attrs, int defStyle) {
    InformationCardBasicItemView_ instance = new InformationCardBasicItemView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardBasicItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    InformationCardBasicItemView_ instance = new InformationCardBasicItemView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardBasicItemView build(Context context, InformationCardBasicItemView.ItemViewBuilder builder ) {
    InformationCardBasicItemView_ instance = new InformationCardBasicItemView_(context, builder);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    oneLineTitle = (TextView) hasViews.internalFindViewById(R.id.oneLineTitle);
    oneLineValue = (TextView) hasViews.internalFindViewById(R.id.oneLineValue);
    twoLineMainLine = (TextView) hasViews.internalFindViewById(R.id.twoLineMainLine);
    twoLineSubLine = (TextView) hasViews.internalFindViewById(R.id.twoLineSubLine);
    twoLineValue = (TextView) hasViews.internalFindViewById(R.id.twoLineValue);
    twoLineInterval = (TextView) hasViews.internalFindViewById(R.id.twoLineInterval);
    forwardIcon = (ImageView) hasViews.internalFindViewById(R.id.forwardIcon);
    markedItem = hasViews.internalFindViewById(R.id.markedItem);
    root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
    basicItemSeparator = hasViews.internalFindViewById(R.id.basicItemSeparator);
    // Called only after every field above is assigned, so bind() works on the inflated children.
    bind();
  }

}
