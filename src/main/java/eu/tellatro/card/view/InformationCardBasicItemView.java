/*
 * A list row for an information card. It can show a one-line title and value, or a two-line layout
 * with main line, sub line, value and interval, along with an optional forward icon, mark,
 * separator and highlight. ItemViewBuilder collects these settings through chained setters, and
 * itemBuilder passes its context and itself to InformationCardBasicItemView_.build. bind copies
 * the builder's texts into the views, wires the row click to the builder's listener, and then
 * setViewVisibility hides each empty text and shows the icons according to the flags. The view
 * fields must be bound before bind runs, and the builder must be set, which only the public
 * two-argument constructor does.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;

public class InformationCardBasicItemView extends CoreView {

	ImageView forwardIcon;

	View markedItem;

	View basicItemSeparator;

	RelativeLayout root;

	TextView oneLineTitle, oneLineValue, twoLineMainLine, twoLineSubLine, twoLineValue, twoLineInterval;

	protected float subLineY;

	private ItemViewBuilder builder;

	protected InformationCardBasicItemView(Context context) {
		super(context);
	}

	protected InformationCardBasicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected InformationCardBasicItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected InformationCardBasicItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public InformationCardBasicItemView(Context context, ItemViewBuilder builder) {
		super(context);
		this.builder = builder;
	}

	/**
	 * Texts are written first and visibility is set afterwards, so an empty string is both set on
	 * its view and hidden.
	 */
	public void bind() {
		oneLineTitle.setText(builder.getOneLineTitle());
		oneLineValue.setText(builder.getOneLineValue());

		twoLineMainLine.setText(builder.getTwoLineMainLine());
		twoLineSubLine.setText(builder.getTwoLineSubLine());
		twoLineValue.setText(builder.getTwoLineValue());
		twoLineInterval.setText(builder.getTwoLineInterval());
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so one set on the builder after bind still
				// works; with none, a click does nothing.
				if (builder.getClickListener() != null) {
					builder.getClickListener().onClick(view);
				}
			}
		});

		setViewVisibility(builder);

		if (builder.isHighlighted()) {
			root.setBackgroundColor(getResources().getColor(R.color.card_item_highligth));
		}
	}

	private void setViewVisibility(ItemViewBuilder builder) {
		// Visibility follows the text. All texts default to empty strings, so any text not set on
		// the builder is hidden, e.g. a builder with only setOneLineTitle shows just the title.
		oneLineTitle.setVisibility(nullCheck(builder.getOneLineTitle()) ? View.GONE : View.VISIBLE);
		oneLineValue.setVisibility(nullCheck(builder.getOneLineValue()) ? View.GONE : View.VISIBLE);

		twoLineMainLine.setVisibility(nullCheck(builder.getTwoLineMainLine()) ? View.GONE : View.VISIBLE);
		twoLineSubLine.setVisibility(nullCheck(builder.getTwoLineSubLine()) ? View.GONE : View.VISIBLE);
		twoLineValue.setVisibility(nullCheck(builder.getTwoLineValue()) ? View.GONE : View.VISIBLE);
		twoLineInterval.setVisibility(nullCheck(builder.getTwoLineInterval()) ? View.GONE : View.VISIBLE);

		forwardIcon.setVisibility(builder.isForwardIcon() ? View.VISIBLE : View.GONE);
		markedItem.setVisibility(builder.isMarkedItem() ? View.VISIBLE : View.GONE);
		// Reads the builder field directly; separators show by default because hasSeparator starts
		// as true.
		basicItemSeparator.setVisibility(builder.hasSeparator ? View.VISIBLE : View.GONE);


		// Align the interval text with the sub line once both are laid out
		twoLineSubLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the padding is worked out once, from the first
				// layout.
				twoLineSubLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				float subLineTop = twoLineSubLine.getY();
				float intervalTop = twoLineInterval.getY();
				// Top padding is the vertical gap between the two views, with each top truncated
				// first, e.g. a sub line at 48.7 and an interval at 10.2 give 48 − 10 = 38 pixels.
				twoLineInterval.setPadding(0, (int)subLineTop-(int)intervalTop, 0, 0);
			}
		});
	}

	/**
	 * True for null or empty, so either one hides a text view.
	 */
	protected boolean nullCheck(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Each setter returns the builder for chaining and checks nothing, so null strings are
	 * accepted and the view hides them later.
	 */
	public static class ItemViewBuilder {

		private Context context;
		/**
		 * Empty defaults let setViewVisibility hide any text that was never set.
		 */
		private String oneLineTitle = "";
		private String oneLineValue = "";
		private String twoLineMainLine = "";
		private String twoLineSubLine = "";
		private String twoLineValue = "";
		private String twoLineInterval = "";
		private boolean forwardIcon = false;
		private boolean markedItem = false;
		/**
		 * The only flag that defaults to true.
		 */
		private boolean hasSeparator = true;
		private boolean isHighlighted = false;
		private View.OnClickListener clickListener;

		public ItemViewBuilder(Context context) {
			this.context = context;
		}

		public ItemViewBuilder setOneLineTitle(String oneLineTitle) {
			this.oneLineTitle = oneLineTitle;
			return this;
		}

		public ItemViewBuilder setOneLineValue(String oneLineValue) {
			this.oneLineValue = oneLineValue;
			return this;
		}

		public ItemViewBuilder setTwoLineMainLine(String title) {
			this.twoLineMainLine = title;
			return this;
		}

		public ItemViewBuilder setTwoLineSubLine(String description) {
			this.twoLineSubLine = description;
			return this;
		}

		public ItemViewBuilder setTwoLineValue(String twoLineValue) {
			this.twoLineValue = twoLineValue;
			return this;
		}

		public ItemViewBuilder setTwoLineInterval(String twoLineInterval) {
			this.twoLineInterval = twoLineInterval;
			return this;
		}

		public ItemViewBuilder setForwardIcon(boolean forwardIcon) {
			this.forwardIcon = forwardIcon;
			return this;
		}

		public ItemViewBuilder setMarkedItem(boolean markedItem) {
			this.markedItem = markedItem;
			return this;
		}

		public ItemViewBuilder setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public ItemViewBuilder hasSeparator(boolean hasSeparator) {
			this.hasSeparator = hasSeparator;
			return this;
		}

		public ItemViewBuilder isHighlighted(boolean isHighlighted){
			this.isHighlighted = isHighlighted;
			return this;
		}

		public String getOneLineTitle() {
			return oneLineTitle;
		}

		public String getOneLineValue() {
			return oneLineValue;
		}

		public String getTwoLineMainLine() {
			return twoLineMainLine;
		}

		public String getTwoLineSubLine() {
			return twoLineSubLine;
		}

		public String getTwoLineValue() {
			return twoLineValue;
		}

		public String getTwoLineInterval() {
			return twoLineInterval;
		}

		public boolean isForwardIcon() {
			return forwardIcon;
		}

		public boolean isMarkedItem() {
			return markedItem;
		}

		public Context getContext() {
			return context;
		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}

		public boolean isHasSeparator() {
			return hasSeparator;
		}

		/**
		 * Builds the view with the context given to this builder's constructor.
		 */
		public InformationCardBasicItemView itemBuilder() {
			return InformationCardBasicItemView_.build(context, this);
		}

		public boolean isHighlighted() {
			return isHighlighted;
		}
	}
}
