/*
 * Extends ImageResultFragment with argument reading, layout inflation, view lookup and a builder
 * that creates it with arguments. onCreate reads the imageSeries and selectedImageIndex arguments
 * into the parent's fields and registers this fragment as a listener on its own notifier.
 * onCreateView inflates the image result layout unless the parent already returns a view.
 * onViewCreated fires the notifier, so onViewChanged looks up the four views and then calls init.
 * onDestroyView clears those references again.
 */
package eu.tellatro.card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.model.ImageSeriesDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageResultFragment_
    extends ImageResultFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String IMAGE_SERIES_ARG = "imageSeries";
    public static final String SELECTED_IMAGE_INDEX_ARG = "selectedImageIndex";
    /**
     * Root view from onCreateView; null before the view exists and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Objects stored by their class for getBean and putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers with it, then restores the
        // previous one so other registrations are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields are filled by the time the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Returns null instead of failing when there is no view yet or it was destroyed.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the image result layout when the parent gives no view; it is not
            // attached here, since the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_image_result, container, false);
        }
        return contentView_;
    }

    /**
     * Null out the view references so a reused fragment instance does not keep pointing at the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        selectedImageView = null;
        selectedImageTitle = null;
        selectedImageDescription = null;
        imageSelectorRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so the view fields are bound and init runs only once a view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Null when nothing was stored for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the earlier object.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        selectedImageView = ((ImageView) hasViews.internalFindViewById(R.id.selectedImageView));
        selectedImageTitle = ((TextView) hasViews.internalFindViewById(R.id.selectedImageTitle));
        selectedImageDescription = ((TextView) hasViews.internalFindViewById(R.id.selectedImageDescription));
        imageSelectorRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.imageSelectorRecyclerView));
        // Comes after the lookups because init uses all four views immediately.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments leave the fields at their defaults, e.g. no index argument keeps
        // selectedImageIndex at 0.
        if (args != null) {
            if (args.containsKey(IMAGE_SERIES_ARG)) {
                imageSeries = ((ImageSeriesDTO) args.getSerializable(IMAGE_SERIES_ARG));
            }
            if (args.containsKey(SELECTED_IMAGE_INDEX_ARG)) {
                selectedImageIndex = args.getInt(SELECTED_IMAGE_INDEX_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ImageResultFragment>
    {


        @Override
        public ImageResultFragment build() {
            // Creates this subclass so argument reading and view binding apply, even though the
            // declared return type is the parent.
            ImageResultFragment_ fragment_ = new ImageResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ imageSeries(ImageSeriesDTO imageSeries) {
            // Stored as Serializable under the key that injectFragmentArguments_ reads back.
            args.putSerializable(IMAGE_SERIES_ARG, imageSeries);
            return this;
        }

        public FragmentBuilder_ selectedImageIndex(int selectedImageIndex) {
            args.putInt(SELECTED_IMAGE_INDEX_ARG, selectedImageIndex);
            return this;
        }

    }

}
