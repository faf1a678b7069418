/*
 * Concrete subclass of RoleFragment that does the wiring its annotations ask for: reading the
 * serialized arguments, fetching the two beans, inflating the layout, looking up each view by id,
 * hooking the header button's click and then calling init. Control runs through onCreate, where
 * arguments and beans are set up and the listener is registered. Next comes onCreateView, which
 * inflates the layout. Last is onViewCreated, whose notification reaches onViewChanged and so
 * init. createFields is rerouted through the UI thread executor. FragmentBuilder_ creates
 * instances with their arguments.
 */
package eu.tellatro.registration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.registration.view.MainButtonView;
import eu.tellatro.shared.model.UserDTO;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoleFragment_
    extends RoleFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder that writes the arguments and injectFragmentArguments_
     * that reads them. Changing one side alone makes the argument read as absent.
     */
    public final static String FIELD_LIST_ARG = "fieldList";
    public final static String ROLE_ARG = "role";
    /**
     * The inflated root; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in both cases.
     */
    private View contentView_;
    /**
     * Per-fragment notifier; onCreate makes it the current one so the registration in init_
     * attaches this fragment to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around init_ and the superclass onCreate, then puts
        // the previous one back so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; otherwise fragment_role is inflated without
        // attaching it, because the fragment manager adds it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_role, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root and every bound view so they are not held after the view is destroyed;
        // the next onViewChanged looks them up again.
        super.onDestroyView();
        contentView_ = null;
        saveButton = null;
        fieldContainer = null;
        profileImage = null;
        headerButton = null;
        profileImageContainer = null;
        tellaTroLogo = null;
    }

    /**
     * Registers for view callbacks first, then reads arguments, then fetches both beans from the
     * activity, which is attached by onCreate time.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        webService = WebServerService_.getInstance_(getActivity());
        roleManager = RoleManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, so the fields bind to the
        // view just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for any class never stored with putBean.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each field to its view by id and wires the header button, when it exists, to
     * handleUploadImageClick. Only after that does it call init, which uses those fields at once.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        saveButton = ((MainButtonView) hasViews.internalFindViewById(R.id.saveButton));
        fieldContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fieldContainer));
        profileImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.profileImage));
        headerButton = ((FancyButton) hasViews.internalFindViewById(R.id.headerButton));
        profileImageContainer = ((RoundedImageView) hasViews.internalFindViewById(R.id.profileImageContainer));
        tellaTroLogo = ((ImageView) hasViews.internalFindViewById(R.id.tellaTroLogo));
        if (headerButton!= null) {
            headerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RoleFragment_.this.handleUploadImageClick();
                }

            });
        }
        init();
    }

    /**
     * A missing bundle or missing key leaves the field as it is; a stored value of another type
     * makes the cast throw ClassCastException.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(FIELD_LIST_ARG)) {
                fieldList = ((RegistrationFieldList) args_.getSerializable(FIELD_LIST_ARG));
            }
            if (args_.containsKey(ROLE_ARG)) {
                role = ((UserDTO.UserRole) args_.getSerializable(ROLE_ARG));
            }
        }
    }

    /**
     * Hands the superclass body to UiThreadExecutor with an empty id and zero delay, so the field
     * views are added on the main thread.
     */
    @Override
    public void createFields() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RoleFragment_.super.createFields();
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RoleFragment>
    {


        /**
         * Each call makes a new instance that carries the builder's current arguments bundle.
         */
        @Override
        public RoleFragment build() {
            RoleFragment_ fragment_ = new RoleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the list under FIELD_LIST_ARG and returns the builder for chaining; role below
         * works the same with ROLE_ARG.
         */
        public FragmentBuilder_ fieldList(RegistrationFieldList fieldList) {
            args.putSerializable(FIELD_LIST_ARG, fieldList);
            return this;
        }

        public FragmentBuilder_ role(UserDTO.UserRole role) {
            args.putSerializable(ROLE_ARG, role);
            return this;
        }

    }

}
