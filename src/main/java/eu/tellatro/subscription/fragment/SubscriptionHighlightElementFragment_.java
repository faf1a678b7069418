/*
 * Subclass that fills the base fragment's model, title and description fields, then runs init.
 * During onCreate it registers itself on its own notifier and reads the "model" argument.
 * onCreateView inflates the highlight element layout when the superclass supplies no view.
 * onViewCreated triggers the notifier, whose callback looks up both text views and calls init.
 * onDestroyView clears the view references, and the nested builder stores the model in the
 * argument bundle of a new instance.
 */
package eu.tellatro.subscription.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.model.SubscriptionScreenHighlightElementDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionHighlightElementFragment_
    extends SubscriptionHighlightElementFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key as the literal "model" used in injectFragmentArguments_ and the builder; all three
     * must stay equal.
     */
    public static final String MODEL_ARG = "model";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the static current notifier while init_ registers this
        // listener, then puts the previous notifier back at the end of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injecting first means model is already set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, since contentView_ is null at
        // those times.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass returned no view; attachToRoot is false.
            contentView_ = inflater.inflate(R.layout.fragment_subscription_highlight_element, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        title = null;
        // Nulls both text views so the destroyed hierarchy is not held. init's null check then
        // skips binding until the views are found again.
        descriptionTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged each time a view is created, so init and its handler setup repeat
        // after every rebuild of the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        return ((T)beans_ .get(beanClass));
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews view) {
        title = ((TextView) view.internalFindViewById(R.id.title));
        // A missing id leaves the field null, and init then sets no text.
        descriptionTextView = ((TextView) view.internalFindViewById(R.id.descriptionTextView));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // No bundle or no "model" key leaves model null, which init's check treats as nothing to
        // show.
        if (args_ != null) {
            if (args_.containsKey("model")) {
                model = ((SubscriptionScreenHighlightElementDTO) args_.getSerializable("model"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SubscriptionHighlightElementFragment>
    {


        @Override
        public SubscriptionHighlightElementFragment build() {
            SubscriptionHighlightElementFragment_ fragment_ = new SubscriptionHighlightElementFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ model(SubscriptionScreenHighlightElementDTO model) {
            args.putSerializable("model", model);
            return this;
        }

    }

}
