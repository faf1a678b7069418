/*
 * Shows a consent screen fetched from the web server by id, lets the user change or accept its
 * elements, and sends the edited screen back. After init() sets defaults and the hyperlink
 * formatter, onResume() requests the screen; the response feeds bind(), which builds one group
 * view per element group, queues fade-in animators and starts them once the cover image load
 * settles. A save can come from the accept or OK button, the save button, or a back press in
 * FROM_MENU mode. A successful save hands the returned game state to navigation, while a failed
 * one re-enables and re-shows what handleSaveClick hid.
 */
package eu.tellatro;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.tellatro.consent.AcceptAllEvent;
import eu.tellatro.consent.ConsentGroupView;
import eu.tellatro.consent.ConsentGroupView_;
import eu.tellatro.consent.ConsentLargeButton;
import eu.tellatro.consent.HyperlinkHandler;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.model.ConsentScreenDTO;
import eu.tellatro.shared.model.ConsentScreenElementDTO;
import eu.tellatro.shared.model.ConsentScreenGroupDTO;
import eu.tellatro.shared.utils.AnimationUtils;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This activity displays the consent screen.
 * It can be opened from the side menu or from a game state.
 * Pressing back saves the consent screen only when it was opened from the menu.
 */
public class ConsentActivity extends CoreActivity {

  /**
   * Where the screen was opened from; decides whether the back button fades in and whether a back
   * press saves.
   */
  public enum Type {
    FROM_MENU, FROM_GAME_STATE
  }

  /**
   * Cover image height as a fraction of display width: on a 1080 px wide display the image is
   * round(1080 × 0.7) = 756 px tall.
   */
  private static final float COVER_IMAGE_SCALE = 0.7f;

  /**
   * Top margin of the title as a fraction of display width, applied only when a cover image URL
   * exists; 1080 px gives round(453.6) = 454 px.
   */
  private static final float COVER_TITLE_SCALE = 0.42f;

  /**
   * Used both as each animator's build duration and as the duration of the whole AnimatorSet, in
   * milliseconds.
   */
  private static final int FADE_IN_TIME = 500;

  /**
   * Fade-ins collected during bind() and played together once the cover image has settled; created
   * in init(), so it exists before any response arrives.
   */
  private List<ObjectAnimator> animations;

  protected ScrollView scrollableRoot;

  protected CircularProgressView rootProgressBar;

  protected FancyButton saveButton;

  protected ImageView consentHeaderImage;

  protected ImageView backButton;

  protected TextView consentHeaderTitle;

  protected TextView consentHeaderText;

  protected TextView consentFooterText;

  protected LinearLayout consentGroupContainer;

  protected ConsentLargeButton acceptButton;

  CoreApplication app;

  protected Type type;

  protected String id;

  protected WebServerService webServerService;

  protected NavigationModule navigation;

  /**
   * Null until the fetch succeeds; onResume relies on that to request the screen only once per
   * instance, and acceptAll and saveConsentScreen edit and send this same object.
   */
  private ConsentScreenDTO consentScreen;

  private HyperlinkHandler hyperlinkHandler;

  /**
   * Set by handleSaveClick so a failed save knows to show the scroll content again and hide the
   * spinner.
   */
  private boolean contentHiddenForSave;

  /**
   * Set only when handleSaveClick actually hid a visible accept button, so a failed save re-shows
   * just that.
   */
  private boolean acceptButtonHiddenForSave;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Orientation is requested before super.onCreate, ahead of the layout being set.
    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
    super.onCreate(savedInstanceState);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Runs once the views are available; fills defaults when no type or id extra was supplied, so
   * later code can use type without a null check.
   */
  protected void init() {
    if (type == null) {
      type = Type.FROM_MENU;
    }

    if(id == null) {
      id = "mock";
    }

    hyperlinkHandler = new HyperlinkHandler.Builder(this)
        .setRegexPattern(getResources().getString(R.string.Consent_Screen_Regex))
        .setSpecialCharacterToSplitRegex(getResources().getString(R.string.Consent_Screen_Split_Character))
        .isBold(true)
        .setColor(getResources().getColor(com.firebase.ui.auth.R.color.colorAccent))
        .setClickable(true)
        .build();
    animations = new ArrayList<>();
    // Content stays hidden until bind() fades it in; the spinner covers the gap while loading.
    scrollableRoot.setVisibility(View.GONE);
    consentHeaderImage.getLayoutParams().height = Math.round(UiUtils.getDisplayWidth(this) * COVER_IMAGE_SCALE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (consentScreen == null) {
      // Group views are cleared first so a new response does not append to old ones.
      consentGroupContainer.removeAllViews();
      getConsentScreen();
      rootProgressBar.setVisibility(View.VISIBLE);
    }
  }

  protected void getConsentScreen() {
    // Only the success path is handled here, by storing the body and binding it; failures are left
    // to CallExecutor.
    webServerService.new CallExecutor<ConsentScreenDTO>(this, navigation, false, webServerService.call().getConsentScreen(this.id))
        .enqueue(new WebServerService.RestCallback<ConsentScreenDTO>() {
          @Override
          public void onSuccess(Call<ConsentScreenDTO> call, Response<ConsentScreenDTO> response) {
            consentScreen = response.body();
            bind();
          }
        });
  }

  protected void saveConsentScreen() {
    webServerService.new CallExecutor<GameStateDTO>(this, navigation, false, webServerService.call().saveConsentScreen(consentScreen))
        .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
          @Override
          public void onSuccess(Call<GameStateDTO> call, retrofit2.Response<GameStateDTO> response) {
            navigation.processGameState(ConsentActivity.this, response.body());
          }

          @Override
          public void onCustomError(Call<GameStateDTO> call, Throwable t) {
            // Restores the state from before the save so the user can retry; each flag is cleared
            // as it is used, so a second failure does not act on it again.
            acceptButton.setButtonEnable(true);
            if (contentHiddenForSave) {
              contentHiddenForSave = false;
              scrollableRoot.setVisibility(View.VISIBLE);
              rootProgressBar.setVisibility(View.GONE);
            }
            if (acceptButtonHiddenForSave) {
              acceptButtonHiddenForSave = false;
              acceptButton.setVisibility(View.VISIBLE);
            }
          }
        });
  }

  protected void bind() {

    animations.add(AnimationUtils.buildAlphaFadeInAnimation(scrollableRoot, FADE_IN_TIME));

    // A missing title becomes an empty string, while a missing header or footer hides its view
    // instead.
    consentHeaderTitle.setText(consentScreen.getTitle() != null ? consentScreen.getTitle() : "");

    // Header and footer go through the hyperlink formatter only when non-empty; otherwise the view
    // is set to GONE.
    if (consentScreen.getHeaderText() != null && !TextUtils.isEmpty(consentScreen.getHeaderText()) && hyperlinkHandler != null) {
      hyperlinkHandler.setText(consentScreen.getHeaderText(), consentHeaderText);
    }
    else {
      consentHeaderText.setVisibility(View.GONE);
    }

    if(consentScreen.getFooterText() != null && !TextUtils.isEmpty(consentScreen.getFooterText()) && hyperlinkHandler != null) {
      hyperlinkHandler.setText(consentScreen.getFooterText(), consentFooterText);
    }
    else {
      consentFooterText.setVisibility(View.GONE);
    }

    // One ConsentGroupView per group, in list order; a null group list would throw here, even
    // though the accept-all click checks for null.
    for (ConsentScreenGroupDTO group : consentScreen.getElementGroups()) {
      ConsentGroupView consentGroupView = ConsentGroupView_.build(ConsentActivity.this);
      consentGroupView.bind(group);
      consentGroupContainer.addView(consentGroupView);
    }

    //buttons dependent on the access point (if the consent screen is open form the menu or in GameState)
    if (type.equals(Type.FROM_MENU)) {
      animations.add(AnimationUtils.buildAlphaFadeInAnimation(backButton, FADE_IN_TIME));
    }

    // OK and Accept all both bind the same acceptButton; when both flags are set, the Accept all
    // bind is applied last and the button's fade-in is queued twice.
    if (consentScreen.getShowOkButton()) {
      acceptButton.bind(ConsentLargeButton.ButtonType.OK, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          saveConsentScreen();
        }
      });
      animations.add(AnimationUtils.buildAlphaFadeInAnimation(acceptButton, FADE_IN_TIME));
    }

    if(consentScreen.getShowAcceptAllButton()) {
      acceptButton.bind(ConsentLargeButton.ButtonType.ACCEPT_ALL, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(consentScreen.getElementGroups() != null) {
            acceptAll();
          }
        }
      });
      animations.add(AnimationUtils.buildAlphaFadeInAnimation(acceptButton, FADE_IN_TIME));
    }

    if(consentScreen.getShowSaveButton()) {
      animations.add(AnimationUtils.buildAlphaFadeInAnimation(saveButton, FADE_IN_TIME));
    }

    //starts animations only after the cover image has been fetched
    new DefaultDeferredManager().when(fetchCoverImage()).done(new DoneCallback() {
      @Override
      public void onDone(Object result) {
        startAnimations();
      }
    });
  }

  /**
   * Sets the title top margin to 42% of the screen width and loads the cover image from the server.
   * The returned promise is resolved once loading has finished, whether it succeeded or not.
   */
  private Promise fetchCoverImage() {
    final Deferred deferred = new DeferredObject();
    // With no URL the promise resolves at once and the title margin is left unchanged.
    if (consentScreen.getBackgroundImageUrl() != null && !TextUtils.isEmpty(consentScreen.getBackgroundImageUrl())) {
      int titleSizeConstraint = Math.round(UiUtils.getDisplayWidth(ConsentActivity.this) * COVER_TITLE_SCALE);
      UiUtils.setMargins(consentHeaderTitle, null, titleSizeConstraint, null, null);

      Picasso.with(ConsentActivity.this)
          .load(consentScreen.getBackgroundImageUrl())
          .into(consentHeaderImage,
              new Callback() {
                @Override
                public void onSuccess() {
                  deferred.resolve(new Object());
                }

                @Override
                public void onError() {
                  deferred.resolve(new Object());
                }
              });
    } else {
      deferred.resolve(new Object());
    }
    return deferred.promise();
  }

  private void startAnimations() {
    // An empty list skips the AnimatorSet; the spinner is hidden either way.
    if (animations.size() > 0) {
      AnimatorSet set = new AnimatorSet();
      set.playTogether(animations.toArray(new ObjectAnimator[animations.size()]));
      set.setDuration(FADE_IN_TIME);
      set.start();
    }

    if (rootProgressBar != null) {
      rootProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Posts AcceptAllEvent for listeners, then selects the highest option of every element in the
   * DTO itself before saving it.
   */
  private void acceptAll() {
    EventBus.getDefault().post(new AcceptAllEvent());

    for (int groupIndex = 0; groupIndex < consentScreen.getElementGroups().size(); groupIndex++) {
      for (int elementIndex = 0; elementIndex < consentScreen.getElementGroups().get(groupIndex).getElements().size(); elementIndex++) {
        ConsentScreenElementDTO element = consentScreen.getElementGroups().get(groupIndex).getElements().get(elementIndex);
        if (element == null || element.getDisplayType() == null) {
          continue;
        }
        // ON_OFF elements get index 1; others get the index of their last value, e.g. three values
        // give index 2. Null elements and null display types are skipped.
        if (element.getDisplayType().equals(ConsentScreenElementDTO.DisplayType.ON_OFF)) {
          element.setSelectedIndex(1);
        } else {
          element.setSelectedIndex(element.getValues().size() - 1);
        }
      }
    }

    saveConsentScreen();
  }

  @Override
  public void onBackPressed() {
    // Only FROM_MENU reacts, by saving and leaving navigation to the save result; FROM_GAME_STATE
    // ignores back, and super is never called, so the activity is not finished here.
    switch (type) {
      case FROM_MENU:
        saveConsentScreen();
    }
  }

  protected void handleBackIconClick() {
    onBackPressed();
  }

  protected void handleSaveClick() {
    // The content is hidden right after the save is started; the save callbacks either navigate
    // away or, on error, undo this through the flags.
    saveConsentScreen();
    scrollableRoot.setVisibility(View.GONE);
    contentHiddenForSave = true;

    if(acceptButton != null && acceptButton.getVisibility() == View.VISIBLE) {
      acceptButton.setVisibility(View.GONE);
      acceptButtonHiddenForSave = true;
    }

    rootProgressBar.setVisibility(View.VISIBLE);
  }

}
