/*
 * A concrete subclass of ChallengesFragment that inflates fragment_challenges, binds its view
 * fields by id, wires the header subtitle click and then calls init(). In onCreate it reads the
 * highlightChallenge argument and gets the OnBoardingManager before super.onCreate, while its own
 * OnViewChangedNotifier is installed. It also passes activity results for the confirmation request
 * code on to onResult. Callers make instances through builder(), optionally setting the challenge
 * id to highlight.
 */
package eu.tellatro.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import eu.tellatro.onboarding.controller.OnBoardingManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengesFragment_
    extends ChallengesFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The bundle key for the challenge id to highlight: the builder writes it and
     * injectFragmentArguments_ reads it.
     */
    public static final String HIGHLIGHT_CHALLENGE_ARG = "highlightChallenge";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Holds the root view from onCreateView until onDestroyView; lookups return null while it is
     * null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_challenges, inflated unattached, when the superclass creates
            // no view.
            contentView_ = inflater.inflate(R.layout.fragment_challenges, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references on destroy; onViewChanged binds them again for the next view.
        contentView_ = null;
        cardRoot = null;
        scrollingRoot = null;
        openChallengesRecycleView = null;
        challengeHeaderSubTitleTextView = null;
        emptyView = null;
        emptyTextView = null;
        challengesLinearLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so highlightChallenge is set by
        // the time bind marks the matching challenge.
        injectFragmentArguments_();
        // The manager is fetched with the activity as context; the fragment is attached during
        // onCreate, so getActivity is available.
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChallengesFragment_.FragmentBuilder_ builder() {
        return new ChallengesFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from the layout; only the subtitle gets a null check
        // before its listener.
        cardRoot = hasViews.internalFindViewById(R.id.cardRoot);
        scrollingRoot = hasViews.internalFindViewById(R.id.scrollingRoot);
        openChallengesRecycleView = hasViews.internalFindViewById(R.id.openChallengesRecycleView);
        challengeHeaderSubTitleTextView = hasViews.internalFindViewById(R.id.challengeHeaderSubTitleTextView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        emptyTextView = hasViews.internalFindViewById(R.id.emptyTextView);
        challengesLinearLayout = hasViews.internalFindViewById(R.id.challengesLinearLayout);
        if (challengeHeaderSubTitleTextView!= null) {
            challengeHeaderSubTitleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A tap on the header subtitle opens the invite-friends screen.
                    ChallengesFragment_.this.challengeHeaderSubTitelTextView();
                }

            }
            );
        }
        // init() must come after binding, since it adds a touch listener to
        // openChallengesRecycleView and registers with the provider set in onAttach.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves highlightChallenge unchanged, and bind then skips
        // highlighting when it is null or empty.
        if (args!= null) {
            if (args.containsKey(HIGHLIGHT_CHALLENGE_ARG)) {
                highlightChallenge = args.getString(HIGHLIGHT_CHALLENGE_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirmation request code is passed on; its result code goes to onResult, and
        // other request codes are ignored after super.
        switch (requestCode) {
            case ChallengesFragment.CONFIRMATION_ACTIVITY_REQUEST_CODE:
                onResult(resultCode);
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ChallengesFragment_.FragmentBuilder_, ChallengesFragment>
    {


        @Override
        public ChallengesFragment build() {
            ChallengesFragment_ fragment_ = new ChallengesFragment_();
            // Whatever the builder collected, such as the highlight id, becomes the new fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ChallengesFragment_.FragmentBuilder_ highlightChallenge(String highlightChallenge) {
            // Stores the id under HIGHLIGHT_CHALLENGE_ARG and returns this builder for chaining.
            args.putString(HIGHLIGHT_CHALLENGE_ARG, highlightChallenge);
            return this;
        }

    }

}
