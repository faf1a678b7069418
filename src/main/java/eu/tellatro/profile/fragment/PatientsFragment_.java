/*
 * Extends PatientsFragment with AndroidAnnotations wiring. On creation it copies the fragment
 * arguments into inherited fields and fetches the WebServerService_ instance. Once the view
 * exists, it looks up the recycler view and calls the inherited init(). The link between the two
 * steps is a per-fragment OnViewChangedNotifier: onCreate registers this fragment on it, and
 * onViewCreated fires it, which reaches onViewChanged. FragmentBuilder_ fills the argument bundle
 * under the same keys that injectFragmentArguments_ reads, so a fragment made with builder() has
 * its options set before super.onCreate runs.
 */
package eu.tellatro.profile.fragment;

import android.os.Bundle;

import com.tellatro.patientapp.R;

public final class PatientsFragment_
    extends PatientsFragment
    implements org.androidannotations.api.bean.BeanHolder, org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Argument keys. They equal the string literals used in the builder and in
     * injectFragmentArguments_, so a key change must be made in all three places.
     */
    public static final String HIGHLIGHT_PATIENT_ARG = "highlightPatient";
    public static final String OPEN_PATIENT_WITH_DEEP_LINK_ARG = "openPatientWithDeepLink";
    public static final String SOLVED_PATIENTS_ARG = "solvedPatients";
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Root of the fragment's view, held between onCreateView and onDestroyView and null outside
     * that span.
     */
    private android.view.View contentView_;
    /**
     * Beans by class for BeanHolder. A second putBean for the same class replaces the first, and
     * getBean returns null for an unknown class.
     */
    private final java.util.Map<Class<?> , Object> beans_ = new java.util.HashMap<Class<?> , Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so
        // registerOnViewChangedListener in init_ lands on it. The previous notifier is restored
        // afterwards so other components keep theirs.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and service are already in place when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Null before onCreateView or after onDestroyView, so lookups then return null instead of
        // failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The superclass may supply its own view, and fragment_patients is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_patients, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References into the destroyed hierarchy are dropped so the detached fragment does not
        // keep it alive. onViewChanged sets recyclerView again for the next view.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(android.os.Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        service = eu.tellatro.net.WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, after super.onViewCreated has
        // run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_ builder() {
        return new eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // recyclerView is set before init() so init can use it; it is null if the layout lacks
        // R.id.recyclerView.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        init();
    }

    private void injectFragmentArguments_() {
        // A missing bundle or a missing key leaves the matching field at its current value. For
        // example, builder().highlightPatient("a").build() sets only highlightPatient, while
        // openPatientWithDeepLink and solvedPatients keep their defaults.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("openPatientWithDeepLink")) {
                openPatientWithDeepLink = ((boolean) args_.getBoolean("openPatientWithDeepLink"));
            }
            if (args_.containsKey("highlightPatient")) {
                highlightPatient = args_.getString("highlightPatient");
            }
            if (args_.containsKey("solvedPatients")) {
                solvedPatients = ((eu.tellatro.profile.model.SolvedPatientWrapper) args_.getSerializable("solvedPatients"));
            }
        }
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_, eu.tellatro.profile.fragment.PatientsFragment>
    {


        @Override
        public eu.tellatro.profile.fragment.PatientsFragment build() {
            // Creates the subclass, not PatientsFragment, so the wiring above runs. The args
            // bundle filled by the setters is attached before the fragment is returned.
            eu.tellatro.profile.fragment.PatientsFragment_ fragment_ = new eu.tellatro.profile.fragment.PatientsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into args and returns this for chaining; calling a setter
         * twice keeps the last value.
         */
        public eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_ openPatientWithDeepLink(boolean openPatientWithDeepLink) {
            args.putBoolean("openPatientWithDeepLink", openPatientWithDeepLink);
            return this;
        }

        public eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_ highlightPatient(String highlightPatient) {
            args.putString("highlightPatient", highlightPatient);
            return this;
        }

        public eu.tellatro.profile.fragment.PatientsFragment_.FragmentBuilder_ solvedPatients(eu.tellatro.profile.model.SolvedPatientWrapper solvedPatients) {
            // putSerializable needs a Serializable value, which SolvedPatientWrapper provides by
            // implementing Serializable.
            args.putSerializable("solvedPatients", solvedPatients);
            return this;
        }

    }

}
