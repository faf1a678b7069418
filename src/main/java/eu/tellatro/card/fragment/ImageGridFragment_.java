/*
 * Concrete subclass of ImageGridFragment that injects its two fragment arguments, inflates
 * fragment_image_grid and calls init once the view is created. onCreate makes this instance's
 * OnViewChangedNotifier current while it injects the arguments and registers itself, then restores
 * the previous notifier. onViewCreated fires the notifier, whose callback onViewChanged runs init.
 * FragmentBuilder_ stores imageSeries as a Serializable and containerId as an int under the key
 * constants. No view fields are bound here, because init looks the grid up through the activity.
 */
package eu.tellatro.card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.model.ImageSeriesDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageGridFragment_
    extends ImageGridFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the literals in the builder and in injectFragmentArguments_ must match these.
     */
    public static final String CONTAINER_ID_ARG = "containerId";
    public static final String IMAGE_SERIES_ARG = "imageSeries";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bean store keyed by class, filled only through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes registration to this fragment; restoring it keeps the caller's
        // notifier current for anything created afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass returns no view, and does not attach it to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_image_grid, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the content view reference is cleared; urls and the arguments survive, and init
        // rebuilds urls when a new view is created.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first, so imageSeries and containerId are set before init can run.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and through it init, after the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment builder for the initializer pattern.
     */
    public static ImageGridFragment_.FragmentBuilder_ builder() {
        return new ImageGridFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        Object result = null;
        if (beans_.containsKey(beanClass)) {
            result = beans_.get(beanClass);
        }
        return ((T) result);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing Bundle or key leaves imageSeries null and containerId at 0.
        if (args != null) {
            if (args.containsKey("imageSeries")) {
                imageSeries = (((ImageSeriesDTO) args.getSerializable("imageSeries")));
            }
            if (args.containsKey("containerId")) {
                containerId = (args.getInt("containerId"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views to bind, so this only triggers init.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ImageGridFragment_.FragmentBuilder_, ImageGridFragment>
    {


        @Override
        public ImageGridFragment build() {
            ImageGridFragment_ fragment_ = new ImageGridFragment_();
            // Arguments go in before the fragment is returned, so onCreate can inject them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ImageGridFragment_.FragmentBuilder_ imageSeries(ImageSeriesDTO imageSeries) {
            args.putSerializable("imageSeries", imageSeries);
            return this;
        }

        public ImageGridFragment_.FragmentBuilder_ containerId(int containerId) {
            // Stored with putInt and read back with getInt; the id is not checked against any view
            // here.
            args.putInt("containerId", containerId);
            return this;
        }

    }

}
