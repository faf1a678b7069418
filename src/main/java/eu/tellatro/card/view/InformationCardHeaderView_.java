/*
 * Header view subclass that inflates the header layout into itself once. It then assigns the
 * parent's root, title, tag title and tag icon fields from the inflated children by id. Each
 * constructor registers the instance on a private notifier. Each build() factory creates the
 * instance and calls onFinishInflate() itself, so a header made in code, as InformationCardView
 * makes it, is ready for bind() on return.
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

public final class InformationCardHeaderView_ extends InformationCardHeaderView
    implements HasViews, OnViewChangedListener {

  /**
   * Keeps inflation to one run per instance; later onFinishInflate calls go straight to the
   * parent.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public InformationCardHeaderView_(Context context) {
    super(context);
    init_();
  }

  public InformationCardHeaderView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public InformationCardHeaderView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public InformationCardHeaderView_(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static InformationCardHeaderView build(Context context) {
    InformationCardHeaderView_ instance = new InformationCardHeaderView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_information_card_header, this);
      // Triggers onViewChanged, which this instance registered for in init_().
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to the currently installed notifier, so this one is installed for the
    // moment and the previous one is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a mismatched view type fails with a ClassCastException at the cast
    // in onViewChanged.
    return (T) findViewById(id);
  }

  public static InformationCardHeaderView build(Context context, AttributeSet attrs) {
    InformationCardHeaderView_ instance = new InformationCardHeaderView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardHeaderView build(Context context, AttributeSet attrs, int defStyle) {
    InformationCardHeaderView_ instance = new InformationCardHeaderView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  public static InformationCardHeaderView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    InformationCardHeaderView_ instance = new InformationCardHeaderView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // This only assigns fields; the title, tag and icon content come later from one of the bind()
    // methods.
    root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
    cardTitle = (TextView) hasViews.internalFindViewById(R.id.cardTitle);
    cardTagTitle = (TextView) hasViews.internalFindViewById(R.id.cardTagTitle);
    cardTagIcon = (ImageView) hasViews.internalFindViewById(R.id.cardTagIcon);
  }
}
