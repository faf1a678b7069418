/*
 * Gives LaboratoryItemView its layout, child views and click wiring. Each constructor calls init_,
 * which registers this view with its own OnViewChangedNotifier and fetches multipleSelectManager.
 * The first onFinishInflate inflates R.layout.view_laboratory and then notifies, which calls
 * onViewChanged. onViewChanged looks up every child view into the parent's fields and attaches the
 * click listeners. The build factories call onFinishInflate themselves, because a view created in
 * code does not receive that call.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.examination.controller.MultipleSelectManager_;
import eu.tellatro.shared.view.CircleIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LaboratoryItemView_ extends LaboratoryItemView implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure the layout is inflated only once, even if onFinishInflate is called both by build
	 * and by the framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public LaboratoryItemView_(Context context) {
		super(context);
		init_();
	}

	public LaboratoryItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public LaboratoryItemView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static LaboratoryItemView build(Context context) {
		LaboratoryItemView_ instance = new LaboratoryItemView_(context);
		// Without this call the child fields stay null and bind would fail on them.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_laboratory, this);
			// Runs onViewChanged with this view, filling the fields before any bind.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// The parent's onFinishInflate runs on every call, including repeat ones.
		super.onFinishInflate();
	}

	private void init_() {
		// This view's notifier is made current only while it registers, so the registration goes
		// to it. The previous notifier is then put back, so an enclosing component's registrations
		// are not disturbed.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The manager is set during construction, before bind or any checkbox click can use it.
		multipleSelectManager = MultipleSelectManager_.getInstance_(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings({
			"unchecked",
			"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked; a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (T) findViewById(id);
	}

	/**
	 * A convenience builder to create the view, to be used like in the following example:
	 * 
	 * <pre class="prettyprint">
	 *     public Object getItem(int position, View convertView, ViewGroup parent) {
	 *         LaboratoryItemView_ view;
	 *         if (convertView == null) {
	 *             view = LaboratoryItemView_.build(parent.getContext());
	 *         } else {
	 *             view = (LaboratoryItemView_) convertView;
	 *         }
	 *         // cast the view and do magic
	 *         return view;
	 *     }
	 * </pre>
	 */

	public static LaboratoryItemView build(Context context, AttributeSet attrs) {
		LaboratoryItemView_ instance = new LaboratoryItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * A convenience builder to create the view, to be used like in the following example:
	 * 
	 * <pre class="prettyprint">
	 *     public Object getItem(int position, View convertView, ViewGroup parent) {
	 *         LaboratoryItemView_ view;
	 *         if (convertView == null) {
	 *             view = LaboratoryItemView_.build(parent.getContext());
	 *         } else {
	 *             view = (LaboratoryItemView_) convertView;
	 *         }
	 *         // cast the view and do magic
	 *         return view;
	 *     }
	 * </pre>
	 */

	public static LaboratoryItemView build(Context context, AttributeSet attrs, int defStyle) {
		LaboratoryItemView_ instance = new LaboratoryItemView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A field stays null if the layout lacks that id. The listener setup below checks for
		// null, but bind does not.
		itemCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.itemCheckBox);
		headerView = (ExaminationHeaderView) hasViews.internalFindViewById(R.id.headerView);
		groupIconView = (CircleIconView) hasViews.internalFindViewById(R.id.groupIconView);
		orderIconView = (ImageView) hasViews.internalFindViewById(R.id.orderIconView);
		displayNameView = (TextView) hasViews.internalFindViewById(R.id.displayNameView);
		costView = (TextView) hasViews.internalFindViewById(R.id.costView);
		usdView = (TextView) hasViews.internalFindViewById(R.id.usdView);
		timeView = (TextView) hasViews.internalFindViewById(R.id.timeView);
		root = (LinearLayout) hasViews.internalFindViewById(R.id.root);
		{
			View view = hasViews.internalFindViewById(R.id.orderIconView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Every click is forwarded; onOrderIconClick itself ignores clicks unless
						// the state is ORDERABLE.
						LaboratoryItemView_.this.onOrderIconClick();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.root);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						LaboratoryItemView_.this.onOpenClick();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.itemCheckBox);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						LaboratoryItemView_.this.handleItemMultiSelect();
					}
				});
			}
		}
	}

}
