/*
 * Lets the user choose a registration role. init hides the content and the skip button, shows a
 * spinner, hides the action bar, resets the RoleManager and starts a background request for the
 * subtitle text. When that request succeeds, the subtitle is filled in and setUpButtons adds one
 * category button per field list. After the next layout pass the profile image gets its shadow,
 * the logo is placed, the spinner is hidden, and the content and skip button fade in together.
 * Skipping posts a RoleSelectedEvent over EventBus and locks the category buttons.
 */
package eu.tellatro.registration.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.tellatro.RegisterRoleActivity;
import eu.tellatro.consent.ConsentLargeButton;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.ButtonMode;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.registration.event.RoleSelectedEvent;
import eu.tellatro.registration.model.ButtonVM;
import eu.tellatro.registration.view.MainButtonView;
import eu.tellatro.registration.view.MainButtonView_;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.utils.AnimationUtils;
import eu.tellatro.shared.utils.ProfileImageShadowHelper;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.fragment_select_role)
public class SelectRoleFragment extends CoreFragment {

    /**
     * In milliseconds; used both for each fade animation and for the whole set.
     */
    private static final int ANIMATION_DURATION = 500;

    @ViewById(R.id.scrollableRoot)
    protected RelativeLayout scrollableRoot;

    @ViewById(R.id.profileImage)
    protected RoundedImageView profileImage;

    @ViewById(R.id.profileImageContainer)
    protected RoundedImageView profileImageContainer;

    @ViewById(R.id.buttonContainer)
    protected LinearLayout buttonContainer;

    @ViewById(R.id.titleTextView)
    protected TextView titleTextView;

    @ViewById(R.id.subTitleTextView)
    protected TextView subTitleTextView;

    @ViewById(R.id.tellaTroLogo)
    protected ImageView tellaTroLogo;

    @ViewById(R.id.roleProgressBar)
    protected CircularProgressView roleProgressBar;

    @ViewById(R.id.skipButton)
    protected ConsentLargeButton skipButton;

    @Bean
    protected RoleManager roleManager;

    @Bean
    protected NavigationModule navigation;

    @Bean
    protected WebServerService webServerService;

    /**
     * Recreated on each setUpButtons call; holds one view model per role category, in display
     * order.
     */
    protected ArrayList<ButtonVM> buttons;


    /**
     * The content is made INVISIBLE, not GONE, so it keeps its place in layout and can be measured
     * and faded in later. The spinner stays visible until the buttons are laid out.
     */
    @AfterViews
    protected void init() {
        scrollableRoot.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);

        roleProgressBar.setVisibility(View.VISIBLE);
        ((RegisterRoleActivity) getActivity()).getSupportActionBar().hide();

        UiUtils.disableShowHideAnimation(((RegisterRoleActivity) getActivity()).getSupportActionBar());
        // Reset each time the views are bound, before any category button exists.
        roleManager.reset();

        getRoleSubTitle();

        skipButton.bind(ConsentLargeButton.ButtonType.SKIP, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ButtonVM with both arguments null is what a skip sends; listeners of
                // RoleSelectedEvent receive it like any other choice. The category buttons are
                // then made unclickable so no second choice follows.
                EventBus.getDefault().post(new RoleSelectedEvent(new ButtonVM(null, null)));
                disableButtons();
            }
        });

        skipButton.setButtonBackgroundColor(getActivity().getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary),
                getActivity().getResources().getColor(R.color.tealish_color));

    }

    /**
     * Runs on a background thread and enqueues the role text call through CallExecutor; only the
     * success path is handled here. If the view was destroyed in the meantime, subTitleTextView is
     * null and nothing happens, so no buttons are built for a view that is gone.
     */
    @Background
    protected void getRoleSubTitle() {
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().getRoleText())
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        if(subTitleTextView != null) {
                            // A null or empty response text falls back to the
                            // Default_GetRole_Subtitle string.
                            if(response.body().getResponse() != null && !TextUtils.isEmpty(response.body().getResponse())) {
                                subTitleTextView.setText(response.body().getResponse());
                            }
                            else {
                                subTitleTextView.setText(getActivity().getResources().getString(R.string.Default_GetRole_Subtitle));
                            }
                            // Buttons are only built after a successful response; until then the
                            // spinner stays up and the content stays invisible.
                            setUpButtons();
                        }
                    }
                });
    }


    /**
     * Annotated for the UI thread because it is called from the network callback. Four buttons are
     * added in fixed order: medical student, physician, other medical professional, none of the
     * above.
     */
    @UiThread
    protected void setUpButtons() {
        buttons = new ArrayList<>();

        buttons.add(new ButtonVM(RegistrationFieldList.MEDICAL_STUDENT, ButtonMode.ROLE_CATEGORY_BUTTON));
        buttons.add(new ButtonVM(RegistrationFieldList.PHYSICIAN, ButtonMode.ROLE_CATEGORY_BUTTON));
        buttons.add(new ButtonVM(RegistrationFieldList.OTHER_MEDICAL_PROFESSIONAL, ButtonMode.ROLE_CATEGORY_BUTTON));
        buttons.add(new ButtonVM(RegistrationFieldList.NONE_OF_THE_ABOVE, ButtonMode.ROLE_CATEGORY_BUTTON));

        for(ButtonVM button : buttons) { MainButtonView categoryButtonView = MainButtonView_.build(getContext());
            categoryButtonView.bind(button);
            buttonContainer.addView(categoryButtonView); }

        // The shadow and logo need the container's laid-out size, so they wait for a one-shot
        // layout listener. That same listener ends loading by hiding the spinner and starting the
        // fade-in.
        profileImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // To get the correct width we need the view to be layouted
                profileImageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                profileImageContainer.buildDrawingCache();
                Bitmap bitmap = profileImageContainer.getDrawingCache();
                profileImageContainer.setImageBitmap(ProfileImageShadowHelper.createShadow(bitmap, getResources()));

                UiUtils.setTellaTroLogoPosition(tellaTroLogo, profileImageContainer.getX(), profileImageContainer.getY(),
                        profileImageContainer.getWidth(), profileImageContainer.getMeasuredHeight());
                roleProgressBar.setVisibility(View.GONE);
                startAnimations();
            } });
    }


    /**
     * Turns clickability of the category button container back on through UiUtils; disableButtons
     * below turns it off and is called after a skip.
     */
    public void enableButtons() {
        UiUtils.setClickable(buttonContainer, true);
    }

    public void disableButtons() {
        UiUtils.setClickable(buttonContainer, false);
    }


    /**
     * Fades in the content and the skip button together over ANIMATION_DURATION. The
     * ObjectAnimator array type needs every animator in the list to be an ObjectAnimator, or
     * toArray throws ArrayStoreException.
     */
    private void startAnimations() {
        List<Animator> animationList = new ArrayList<>();
        animationList.add(AnimationUtils.buildAlphaFadeInAnimation(scrollableRoot, ANIMATION_DURATION));
        animationList.add(AnimationUtils.buildAlphaFadeInAnimation(skipButton, ANIMATION_DURATION));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationList.toArray(new ObjectAnimator[animationList.size()]));
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }
}
