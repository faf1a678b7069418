/*
 * A thumbnail in the image selector strip. bind sizes and spaces it for its position and loads its
 * image. handleImageSelectedClick posts an ImageSelectedEvent for the bound image on the default
 * EventBus.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellatro.patientapp.R;
import com.squareup.picasso.Picasso;

import eu.tellatro.card.event.ImageSelectedEvent;
import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.ImageDTO;

import org.greenrobot.eventbus.EventBus;

public class ImageSelectorItemView extends CoreView {

	/**
	 * Multiplier applied to the width passed to bind to get the thumbnail width.
	 */
	protected final static float WIDTH_CONSTANT = 1.67f;

	/**
	 * The image from the most recent bind, carried by the click event.
	 */
	protected ImageDTO model;

	protected ImageView imageItem;

	protected RelativeLayout imageRoot;

	public ImageSelectorItemView(Context context) {
		super(context);
	}

	public ImageSelectorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageSelectorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ImageSelectorItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * imageRoot must already be bound and have FrameLayout parameters, since they are cast. index
	 * and size place the item: inner items get margins on both sides, the first none on the left
	 * and the last none on the right. With size 1 the only item takes the index 0 branch.
	 */
	public void bind(int width, int index, ImageDTO image, int size) {
		this.model = image;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imageRoot.getLayoutParams();
		// Truncated to an int, e.g. a width of 300 gives 300 × 1.67 = 501.0, so 501 pixels.
		int w = (int)(width * WIDTH_CONSTANT);
		params.width = w;

		// The first and last items have no outer margin
		if (index == 0) {
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).leftMargin = 0;
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).rightMargin = (int)getResources().getDimension(R.dimen.ImageSelectorMargin);
		}
		else if (index == size - 1) {
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).leftMargin = (int)getResources().getDimension(R.dimen.ImageSelectorMargin);
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).rightMargin = 0;
		}
		else {
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).leftMargin = (int)getResources().getDimension(R.dimen.ImageSelectorMargin);
			((ViewGroup.MarginLayoutParams)imageRoot.getLayoutParams()).rightMargin = (int)getResources().getDimension(R.dimen.ImageSelectorMargin);
		}
		// Loading starts after the layout parameters are changed.
		fetchImage(image);
	}

	protected void init() {

	}

	protected void fetchImage(ImageDTO image) {
		// Picasso loads asynchronously into imageItem, so the picture may appear after bind
		// returns.
		Picasso.with(getContext())
				.load(image.getUri())
				.into(imageItem);
	}

	protected void handleImageSelectedClick() {
		// Uses the image from the latest bind, so a reused view posts its current image.
		ImageSelectedEvent event = new ImageSelectedEvent(model);
		EventBus.getDefault().post(event);
	}
}
