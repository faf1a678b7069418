/*
 * Shows one large image from an image series with its title and description above a horizontal
 * strip of thumbnails. init sets the action bar title and waits for the strip's first layout so it
 * can be built at its measured height. It also opens a full-screen viewer when the large image is
 * tapped. setUpImageSelector keeps only images with a URI in two parallel lists, images and
 * imageUris, whose indices match, and selectedImageIndex indexes those lists. Every selection
 * arrives as an ImageSelectedEvent in onImageSelectedEvent, which updates the index, the large
 * image, the texts and the strip's scroll position.
 */
package eu.tellatro.card.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import eu.tellatro.CardActivity;
import eu.tellatro.card.adapter.ImageSelectorAdapter;
import eu.tellatro.card.event.ImageSelectedEvent;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.shared.model.ImageDTO;
import eu.tellatro.shared.model.ImageSeriesDTO;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ImageResultFragment extends CoreFragment {

	private static final String TAG = "ImageResultFragment";

	protected ImageSeriesDTO imageSeries;

	/**
	 * Position in the filtered images and imageUris lists, not in the series' full image list; it
	 * starts from the fragment argument and changes on each selection.
	 */
	protected int selectedImageIndex;

	protected ImageView selectedImageView;

	protected TextView selectedImageTitle;

	protected TextView selectedImageDescription;

	protected RecyclerView imageSelectorRecyclerView;

	protected ImageSelectorAdapter adapter;

	/**
	 * Parallel to images: entry i is the URI of images.get(i), so a URI can be mapped back to its
	 * image by index.
	 */
	protected ArrayList<String> imageUris;

	protected ArrayList<ImageDTO> images;

	protected ImageViewer.Builder imageViewerBuilder;

	protected ImageViewer imageViewer;

	/**
	 * Must run after the view fields are bound and imageSeries is set, since it reads both
	 * straight away.
	 */
	protected void init() {
		Log.d(TAG, "init: this");
		((CardActivity)getActivity()).getSupportActionBar().setTitle(imageSeries.getTitle());

		// The selector items are sized from the recycler view's height, so wait for the first layout
		imageSelectorRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed before anything else so the selector is built once, not again on each
				// later layout pass.
				imageSelectorRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int height = imageSelectorRecyclerView.getMeasuredHeight();
				setUpImageSelector(height);
			}
		});

		selectedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilt on every tap so the viewer opens at the current selection over the
				// current URI list.
				imageViewerBuilder = new ImageViewer.Builder<>(getActivity(), imageUris)
						.setStartPosition(selectedImageIndex);

				// Select the image the viewer was showing when it was closed
				imageViewerBuilder.setOnDismissListener(new ImageViewer.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Finds the URI the viewer showed when it closed; the first equal entry
						// wins, and with no match the selection stays as it was.
						for (int i = 0; i < imageUris.size(); i++) {
							if (imageViewer.getUrl().compareTo(imageUris.get(i)) == 0) {
								ImageSelectedEvent event = new ImageSelectedEvent(images.get(i));
								onImageSelectedEvent(event);
								break;
							}
						}
					}
				});

				// Kept in a field because the dismiss listener reads its current URL.
				imageViewer = imageViewerBuilder.show();
			}
		});
	}

	/**
	 * Both lists are recreated on each call, so calling again does not duplicate entries.
	 */
	protected void setUpImageSelector(int recyclerViewHeight) {
		images = new ArrayList<>();
		imageUris = new ArrayList<>();

		// Only images with a URI are shown
		for (ImageDTO i : imageSeries.getImages()) {
			if (i.getUri() != null && !i.getUri().isEmpty()) {
				images.add(i);
				imageUris.add(i.getUri());
			}
		}

		// Thumbnail sizing derives from the measured height passed in here.
		adapter = new ImageSelectorAdapter(recyclerViewHeight);
		LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		imageSelectorRecyclerView.setLayoutManager(manager);

		adapter.addAll(images);
		imageSelectorRecyclerView.setAdapter(adapter);

		// Selects the starting image; selectedImageIndex must be valid for the filtered list, e.g.
		// with three images of which one has no URI, only 0 or 1 works.
		onImageSelectedEvent(new ImageSelectedEvent(images.get(selectedImageIndex)));
	}

	@Subscribe
	public void onImageSelectedEvent(ImageSelectedEvent event) {
		// The index is looked up by URI because the event carries only the image; compareTo
		// returning 0 means equal strings. With duplicate URIs the first index is taken, and with
		// no match the previous index is kept.
		for (int i = 0; i < imageUris.size(); i++) {
			if (event.getImage().getUri().compareTo(imageUris.get(i)) == 0) {
				selectedImageIndex = i;
				break;
			}
		}

		Picasso.with(getContext())
				.load(event.getImage().getUri())
				.into(selectedImageView);

		// Title and description are each set to GONE when null or empty, so their space collapses
		// instead of leaving a blank line.
		if (event.getImage().getTitle() != null && !event.getImage().getTitle().equals("")) {
			selectedImageTitle.setText(event.getImage().getTitle());
			selectedImageTitle.setVisibility(View.VISIBLE);
		} else {
			selectedImageTitle.setVisibility(View.GONE);
		}

		if (event.getImage().getDescription() != null && !event.getImage().getDescription().equals("")) {
			selectedImageDescription.setText(event.getImage().getDescription());
			selectedImageDescription.setVisibility(View.VISIBLE);
		} else {
			selectedImageDescription.setVisibility(View.GONE);
		}

		// Brings the selected thumbnail into view in the strip.
		imageSelectorRecyclerView.scrollToPosition(selectedImageIndex);
	}

}
