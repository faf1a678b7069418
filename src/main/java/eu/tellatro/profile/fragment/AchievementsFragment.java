/*
 * Shows the profile's achievements in a list and lets the user open and share them. init() reads
 * the achievements from the status argument, fills the adapter and attaches a touch listener. A
 * tap on an unlocked achievement opens a feedback pop-up. A ShareEvent leads to shareItem, which
 * logs an analytics event and loads the share image into the Picasso target; when that image
 * arrives, it is turned into a local URI and offered through the system share chooser.
 */
package eu.tellatro.profile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellatro.patientapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.AssetManager;
import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.popup.event.ShareEvent;
import eu.tellatro.popup.model.PopupViewModel;
import eu.tellatro.popup.view.PopUpView;
import eu.tellatro.popup.view.PopUpView_;
import eu.tellatro.profile.adapter.AchievementsAdapter;
import eu.tellatro.shared.controller.TooltipProvider;
import eu.tellatro.shared.utils.RecyclerItemClickListener;
import eu.tellatro.shared.utils.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AchievementsFragment extends CoreFragment {

    private static final String TAG = AchievementsFragment.class.getSimpleName();
    /**
     * Analytics event name logged each time an achievement image is shared.
     */
    private static final String SHARE_IMAGE_FROM_ACHIEVEMENTS = "share_image_from_achievements";

    /**
     * Assigned by the subclass from the layout before init() runs.
     */
    RecyclerView recyclerView;

    /**
     * Filled from the fragment arguments; init() reads its profile screen without a null check, so
     * it must be set first.
     */
    MainScreenDTO status;

    protected AchievementsAdapter adapter;
    protected List<AchievementDTO> achievements;
    protected TooltipProvider provider;

    AssetManager assetManager;

    // this is needed to keep onBitmpLoaded() method not garbage collected
    protected Target target;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Runs once the view is bound, and sets firebaseAnalytics and target, which shareItem later
     * uses.
     */
    void init() {


        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        achievements = status.getProfileScreen().getAchievements();
        adapter = new AchievementsAdapter(getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A null achievement list leaves the adapter empty rather than failing.
        if (achievements != null) {
            adapter.addAll(achievements);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AchievementDTO achievementDTO = adapter.getItem(position);
                // Taps on locked achievements do nothing; only unlocked ones open the pop-up.
                if (achievementDTO.isUnlocked()) {
                    showPopUp(achievementDTO);
                }
            }

            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        }));

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Turns the loaded bitmap into a local URI, then lets the user pick a share target
                // for it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, UiUtils.getLocalBitmapUri(getContext(), bitmap));
                share.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivity(Intent.createChooser(share, UiUtils.getString(getContext(), R.string.ShareAchievement_Title)));
            }

            // A failed load produces no share and shows no message.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    /**
     * Builds a feedback pop-up with the achievement's icon, name and description, then shows it in
     * a dialog.
     */
    protected void showPopUp(AchievementDTO  achievement) {
        Bitmap bitmap = assetManager.loadPopUpAssetBitmap(achievement.getIcon(), getContext());

        PopupViewModel popupViewModel =  new PopupViewModel.PopupBuilder()
                .setPopupTitle(achievement.getDisplayName())
                .setPopupDescription(achievement.getDescription())
                .setImage(bitmap)
                .setUpperButtonTitle(getResources().getString(R.string.Mock_feed_upperButton))
                .setLowerButtonTitle(getResources().getString(R.string.Mock_feed_lowerButton))
                .setMode(PopUpView.Mode.FEEDBACK)
                .setAchievement(achievement)
                .build();

        final PopUpView popUpView = PopUpView_.build(getContext(), popupViewModel);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.PopUpDialogTheme);
        alertDialogBuilder.setView(popUpView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Handed over after show(), so the pop-up view can later dismiss the dialog it sits in.
        popUpView.setAlertDialog(alertDialog);
    }


    /**
     * The share itself happens asynchronously in target.onBitmapLoaded; this method only logs the
     * event and starts the load.
     */
    public void shareItem(String url) {
        firebaseAnalytics.logEvent(SHARE_IMAGE_FROM_ACHIEVEMENTS, new Bundle());
        Picasso.with(getContext()).load(url).into(target);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The provider is set only when the host implements TooltipProvider; otherwise it stays
        // null.
        if (context instanceof TooltipProvider) {
            provider = ((TooltipProvider) context);
        }
    }

    @Subscribe
    public void onShareEvent(ShareEvent event) {
        // Shares the image whose URL the event's achievement holds.
        shareItem(event.getAchievement().getShareImageUrl());
    }
}
