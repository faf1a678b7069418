/*
 * Subclass of the description view that inflates its layout into itself on the first
 * onFinishInflate() and then fills the parent's text and root fields from the inflated children.
 * Each constructor registers the instance with its own notifier. Each static build() factory
 * constructs the view and calls onFinishInflate() at once, so callers such as InformationCardView
 * can call bind() on the returned view straight away.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationCardDescriptionView_ extends InformationCardDescriptionView
    implements HasViews, OnViewChangedListener {

  /**
   * Prevents a second inflation when onFinishInflate is reached more than once.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public InformationCardDescriptionView_(Context context) {
    super(context);
    init_();
  }

  public InformationCardDescriptionView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public InformationCardDescriptionView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public InformationCardDescriptionView_(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static InformationCardDescriptionView build(Context context) {
    InformationCardDescriptionView_ instance = new InformationCardDescriptionView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Inflates with this view as the parent and attaches the result, so the layout's children
      // become this view's children.
      inflate(getContext(), R.layout.view_information_card_description, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static notifier slot is borrowed to register this view and then restored, which leaves
    // the caller's notifier in place.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // findViewById searches this view's hierarchy, so ids resolve only after inflation has run.
    return (T) findViewById(id);
  }

  public static InformationCardDescriptionView build(Context context, AttributeSet attrs) {
    InformationCardDescriptionView_ instance = new InformationCardDescriptionView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardDescriptionView build(Context context, AttributeSet attrs,
      int defStyle) {
    InformationCardDescriptionView_ instance = new InformationCardDescriptionView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardDescriptionView build(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    InformationCardDescriptionView_ instance = new InformationCardDescriptionView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // No bind step follows here; the text and background are applied only when the caller invokes
    // bind(description, highlighted).
    informationCardDescription = (TextView) hasViews.internalFindViewById(R.id.informationCardDescription);
    root = (LinearLayout) hasViews.internalFindViewById(R.id.root);
  }
}
