/*
 * Concrete subclass of CardFragment that carries out what its annotations ask for: it reads
 * fragment arguments into the fields, inflates the layout, finds the two views and then calls
 * init. In onCreate it registers itself with its own OnViewChangedNotifier and injects the
 * arguments. onCreateView inflates fragment_information_card unless the superclass supplies a
 * view, and onViewCreated fires the notifier, which runs onViewChanged. FragmentBuilder_ puts each
 * argument into a Bundle under the key constants, and the fragment reads the same keys back.
 * onDestroyView drops the view references so destroyed views are not held.
 */
package eu.tellatro.card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.CardActivity;
import eu.tellatro.card.controller.DiagnosticResultClickListener;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardFragment_
    extends CardFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys; the builder and injectFragmentArguments_ use the same string literals, so a
     * rename must change all three places.
     */
    public static final String CARD_ITEMS_ARG = "cardItems";
    public static final String DIAGNOSTIC_RESULT_ARG = "diagnosticResult";
    public static final String OK_CLICK_LISTENER_ARG = "okClickListener";
    public static final String STATE_ARG = "state";
    public static final String TITLE_ARG = "title";
    /**
     * Per-instance notifier; only listeners registered while it is current receive onViewChanged
     * for this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Holds the objects stored by putBean, keyed by their class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration in init_ lands on it, then
        // restores the previous one so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before the superclass onCreate runs, so the fields are set by
        // then.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held;
        // the cast is unchecked, so a wrong type fails at the caller's assignment.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence; the layout is inflated without
        // attaching it to container, since the fragment manager attaches a fragment's view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_information_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After this, any use of the view fields fails until the next view is bound.
        informationCardHeader = null;
        informationCardContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier made current in onCreate; argument injection follows, well
        // before any view exists.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which is what triggers init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment builder for the initializer pattern.
     */
    public static CardFragment_.FragmentBuilder_ builder() {
        // Each call returns a new builder.
        return new CardFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        Object result = null;
        // Returns null for a class with no stored bean.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are assigned before init, which uses both.
        informationCardHeader = ((CardView) hasViews.internalFindViewById(R.id.informationCardHeader));
        informationCardContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.informationCardContainer));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments every field keeps its default null, and an absent key leaves its field
        // untouched; a missing diagnosticResult selects the card-list mode in init.
        if (args != null) {
            if (args.containsKey("state")) {
                state = (((CardActivity.State) args.getSerializable("state")));
            }
            if (args.containsKey("diagnosticResult")) {
                diagnosticResult = (((DiagnosticTestResultDTO) args.getSerializable("diagnosticResult")));
            }
            if (args.containsKey("cardItems")) {
                // Unchecked cast of the deserialised list; its elements are not checked here.
                cardItems = (((ArrayList<CardDTO> ) args.getSerializable("cardItems")));
            }
            if (args.containsKey("okClickListener")) {
                okClickListener = (((DiagnosticResultClickListener) args.getSerializable("okClickListener")));
            }
            if (args.containsKey("title")) {
                title = (args.getString("title"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CardFragment_.FragmentBuilder_, CardFragment>
    {


        @Override
        public CardFragment build() {
            CardFragment_ fragment_ = new CardFragment_();
            // Arguments must be set before the fragment is attached, because injection reads them
            // in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CardFragment_.FragmentBuilder_ state(CardActivity.State state) {
            args.putSerializable("state", state);
            return this;
        }

        public CardFragment_.FragmentBuilder_ diagnosticResult(DiagnosticTestResultDTO diagnosticResult) {
            args.putSerializable("diagnosticResult", diagnosticResult);
            return this;
        }

        public CardFragment_.FragmentBuilder_ cardItems(ArrayList<CardDTO> cardItems) {
            args.putSerializable("cardItems", cardItems);
            return this;
        }

        /**
         * Stored as a Serializable, so the listener implementation must itself be serialisable or
         * writing the Bundle out fails.
         */
        public CardFragment_.FragmentBuilder_ okClickListener(DiagnosticResultClickListener okClickListener) {
            args.putSerializable("okClickListener", okClickListener);
            return this;
        }

        public CardFragment_.FragmentBuilder_ title(String title) {
            // The only argument stored with putString and read back with getString.
            args.putString("title", title);
            return this;
        }

    }

}
