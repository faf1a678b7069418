/*
 * Wires AchievementsFragment to its layout, arguments and injected AssetManager. In onCreate, it
 * reads the status argument and registers itself on its own notifier. onCreateView inflates the
 * achievements layout. onViewCreated then fires the notifier, so onViewChanged binds the
 * RecyclerView and calls init(). The nested builder packs status into the arguments bundle before
 * the fragment is created.
 */
package eu.tellatro.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.AssetManager_;
import eu.tellatro.main.model.MainScreenDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AchievementsFragment_
    extends AchievementsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key under which the builder stores the status and from which onCreate reads it.
     */
    public final static String STATUS_ARG = "status";
    /**
     * Holds the root view between onCreateView and onDestroyView; it is null outside that span.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is the current one, so its listener
        // registration attaches here; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view supplied by the parent class is kept; only when it gives none is the
        // achievements layout inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_achievements, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references after the view is destroyed lets the old views be released;
        // the next onViewCreated binds them again.
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The asset manager is obtained from the hosting activity, so it is set before showPopUp
        // can need it.
        assetManager = AssetManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the root view exists, so the id lookups can find their
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AchievementsFragment_.FragmentBuilder_ builder() {
        return new AchievementsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClazz) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public<T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // Must come after the lookup, since init() configures recyclerView.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Status is set only when the key is present; otherwise the field keeps its previous
            // value.
            if (args.containsKey(STATUS_ARG)) {
                status = ((MainScreenDTO) args.getSerializable(STATUS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AchievementsFragment_.FragmentBuilder_, AchievementsFragment>
    {


        @Override
        public AchievementsFragment build() {
            // Each build creates a new fragment carrying the arguments collected so far.
            AchievementsFragment_ fragment_ = new AchievementsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AchievementsFragment_.FragmentBuilder_ status(MainScreenDTO status) {
            args.putSerializable(STATUS_ARG, status);
            return this;
        }

    }

}
