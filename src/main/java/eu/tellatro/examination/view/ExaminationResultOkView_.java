package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds layout inflation and click wiring to ExaminationResultOkView. Use build() or the layout
 * inflater: until onFinishInflate has run once, the view has no children and button is null.
 */
public final class ExaminationResultOkView_ extends ExaminationResultOkView implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ExaminationResultOkView_(Context context) {
		super(context);
		init_();
	}

	public ExaminationResultOkView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ExaminationResultOkView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static ExaminationResultOkView build(Context context) {
		ExaminationResultOkView_ instance = new ExaminationResultOkView_(context);
		// A view created in code never gets onFinishInflate from an inflater, so build() calls it
		// here.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// This flag keeps inflation to a single pass, even when both build() and an inflater call
		// onFinishInflate.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_examination_result_ok, this);
			// Listeners registered in init_ run only now, after inflation, so their findViewById
			// lookups can find the children.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// This swaps in this view's own notifier so the registration lands on it, then puts the
		// previous notifier back for any enclosing construction.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings({
			"unchecked",
			"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * A convenience builder to create the view, to be used like in the following example:
	 * 
	 * <pre class="prettyprint">
	 *     public Object getItem(int position, View convertView, ViewGroup parent) {
	 *         ExaminationResultOkView_ view;
	 *         if (convertView == null) {
	 *             view = ExaminationResultOkView_.build(parent.getContext());
	 *         } else {
	 *             view = (ExaminationResultOkView_) convertView;
	 *         }
	 *         // cast the view and do magic
	 *         return view;
	 *     }
	 * </pre>
	 */

	public static ExaminationResultOkView build(Context context, AttributeSet attrs) {
		ExaminationResultOkView_ instance = new ExaminationResultOkView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * A convenience builder to create the view, to be used like in the following example:
	 * 
	 * <pre class="prettyprint">
	 *     public Object getItem(int position, View convertView, ViewGroup parent) {
	 *         ExaminationResultOkView_ view;
	 *         if (convertView == null) {
	 *             view = ExaminationResultOkView_.build(parent.getContext());
	 *         } else {
	 *             view = (ExaminationResultOkView_) convertView;
	 *         }
	 *         // cast the view and do magic
	 *         return view;
	 *     }
	 * </pre>
	 */

	public static ExaminationResultOkView build(Context context, AttributeSet attrs, int defStyle) {
		ExaminationResultOkView_ instance = new ExaminationResultOkView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		button = (Button) hasViews.internalFindViewById(R.id.button);
		// If the layout has no R.id.button, no click handler is attached and button stays null.
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ExaminationResultOkView_.this.handleButtonClick();
				}
			});
		}
	}

}
