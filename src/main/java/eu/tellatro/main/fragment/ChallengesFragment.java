package eu.tellatro.main.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.tellatro.ConfirmationActivity_;
import eu.tellatro.InviteFriendsActivity_;
import eu.tellatro.MainActivity;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.event.OpenChallengeEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.adapter.OpenChallengeAdapter;
import eu.tellatro.main.controller.StatusDataListener;
import eu.tellatro.main.controller.StatusDataProvider;
import eu.tellatro.main.event.GetRandomPatientEvent;
import eu.tellatro.main.model.ChallengeDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.event.OpenChallengeAtTooltipEvent;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.controller.TooltipListener;
import eu.tellatro.shared.model.TooltipsDTO;
import eu.tellatro.shared.utils.RecyclerItemClickListener;
import eu.tellatro.shared.utils.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Displays list of Challenges
 */
public class ChallengesFragment
        extends CoreFragment
        implements StatusDataListener, TooltipListener
{

    /** The Constant TAG. */
    private static final String TAG = ChallengesFragment.class.getSimpleName();

    /**
     * Delay in milliseconds before the challenge tooltip appears, measured from the scroll in
     * scrollListToToolTip.
     */
    private static final int TOOLTIP_DELAY = 500;

    /** The Constant CONFIRMATION_ACTIVITY_REQUEST_CODE. */
    public static final int CONFIRMATION_ACTIVITY_REQUEST_CODE = 852;

    protected String highlightChallenge;

    protected RelativeLayout cardRoot;

    protected NestedScrollView scrollingRoot;

    /** The RecyclerView. */
    protected RecyclerView openChallengesRecycleView;

    /** The Challenge header TextView. */
    protected TextView challengeHeaderSubTitleTextView;

    /** The empty ImageView. */
    protected ImageView emptyView;

    /** The empty TextView. */
    protected TextView emptyTextView;

    protected LinearLayout challengesLinearLayout;

    /** The MainScreenDTO object. */
    protected MainScreenDTO status;

    /** The OpenChallengeAdapter object . */
    protected OpenChallengeAdapter openChallengesAdapter;

    /** The RecyclerItemClickListener object. */
    protected RecyclerItemClickListener recyclerItemClickListener;

    /** The ChallengeDTO object. */
    protected ChallengeDTO challenge;

    /** The StatusDataProvider object . */
    protected StatusDataProvider provider;

    /** The ChallengeDTO object. */
    protected ChallengeDTO confirmableChallenge;

    /** The AlertDialog instance. */
    protected AlertDialog alertDialog;

    /** The OnBoardingManager object. */
    protected OnBoardingManager onBoardingManager;

    /** The display height */
    protected int displayHeight;

    /** The tooltip position */
    protected int tooltipPosition;

    /** The tooltip runnable. */
    protected Runnable tooltipRunnable;

    /** The Handler object. */
    protected Handler tooltipHandler;

    /**
     * Runs from onViewChanged after the views are bound. provider is already set, because onAttach
     * comes before onCreate.
     */
    protected void init()
    {
        provider.addStatusDataListener(this);
        provider.addTooltipListener(this);

        final Display display = ((WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize( displaySize );
        // Full display height in pixels. scrollListToToolTip compares item bottoms against it.
        displayHeight = displaySize.y;

        recyclerItemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemTapped( View view, int position )
            {
                // Left empty because not needed
            }

            @Override
            public void onItemClick( View view, int position )
            {
                // Position 0 never opens a challenge.
                if( position > 0 )
                {
                    ChallengeDTO challengesDTO = openChallengesAdapter.getItem( position );
                    challenge = challengesDTO;
                    handleChallengeOpening(challengesDTO);
                }
            }

            @Override
            public void onItemReleased( View view, int position )
            {
                // Left empty because not needed
            }
        } );
        openChallengesRecycleView.addOnItemTouchListener( recyclerItemClickListener );

        tooltipHandler = new Handler();
    }

    /**
     * handleChallengeOpening method handles challenge opening with different
     * scenarios:
     *  1) If the challenge is locked, alert dialog with message will be shown
     *     and challenge will not be open.
     *  2) If the challenge requires confirmation it will be opened in
     *     ConfirmationActivity.
     *  3) If the challenge has alert message, this alert
     *     will be shown in CHALLENGE_ALERT dialog.
     *  4) Other case, challenge will be open directly.
     *
     * @param challenge the ChallengeDTO object.
     */
    protected void handleChallengeOpening(final ChallengeDTO challenge)
    {
        // A locked challenge never opens. If its lock text is null or empty, tapping it does
        // nothing.
        if (challenge.isLocked())
        {
            if (challenge.getLockText() != null && !TextUtils.isEmpty(challenge.getLockText()))
            {
                createAlertDialog(challenge.getLockText(), DiagnosisDialogView.DialogMode.CHALLENGE_LOCKED_DIALOG);
            }
        }
        else if (challenge.getConfirmation() != null)
        {
            // Mark this challenge, in case confirmation is ok
            confirmableChallenge = challenge;
            // The flow continues in onResult when this request code comes back through
            // onActivityResult.
            startActivityForResult(ConfirmationActivity_.intent(getActivity()).challenge(challenge).get(), CONFIRMATION_ACTIVITY_REQUEST_CODE);
        }
        else if (challenge.getAlertMessage() != null && !TextUtils.isEmpty(challenge.getAlertMessage()))
        {
            createAlertDialog(challenge.getAlertMessage(), DiagnosisDialogView.DialogMode.CHALLENGE_ALERT_DIALOG);
        }
        else
        {
            openChallenge();
        }
    }

    @Override
    public void bind(MainScreenDTO statusDTO)
    {
        this.status = statusDTO;
        setTitle( status );
        // Each bind creates a new layout manager and adapter, so the shown list is replaced rather
        // than appended to.
        List<ChallengeDTO> listChallenges = status.getChallangesScreen().getChallanges();
        
        LinearLayoutManager lmng = new LinearLayoutManager( getContext() );
        openChallengesRecycleView.setNestedScrollingEnabled( false );
        openChallengesRecycleView.setLayoutManager( lmng );

        openChallengesAdapter = new OpenChallengeAdapter( getContext() );
        openChallengesAdapter.addAll( listChallenges );
        // Only the first challenge whose id matches is flagged. This happens before setAdapter, so
        // the flag is already set when the list is attached.
        if(highlightChallenge != null && !TextUtils.isEmpty( highlightChallenge ) )
        {
            for(ChallengeDTO challenge : listChallenges)
            {
                if(!challenge.getChallangeId().equals( highlightChallenge ))
                {
                    continue;
                }

                challenge.setHighlighted( true );
                break;
            }
        }
        openChallengesRecycleView.setAdapter( openChallengesAdapter );
    }

    @Override
    public void showTooltipsIfItNecessary()
    {
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.CHALLENGE))
        {
            tooltipPosition = UiUtils.convertChallengeToolTipPosition(onBoardingManager.getTip(OnBoardingManager.Step.CHALLENGE).getLocationId());
            // Scrolls before posting the delayed tooltip, so the target row is on screen when the
            // tooltip is anchored to it.
            scrollListToToolTip();
            tooltipRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    showChallengeToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        }
    }

    @Override
    public void cancelToolTips()
    {
        // tooltipHandler is created in init(), so it may still be null if this is called earlier.
        if(tooltipHandler != null && tooltipRunnable != null)
        {
            tooltipHandler.removeCallbacks(tooltipRunnable);
        }
    }

    protected void challengeHeaderSubTitelTextView()
    {
        startActivity(new Intent(getContext(), InviteFriendsActivity_.class));
    }

    public void setTitle(MainScreenDTO statusDTO) {
        // Title priority is the challenges screen title, then the status screen title, then
        // "Challenges".
        if (statusDTO.getChallangesScreen().getScreenTitle() != null) {
            ((CoreActivity) getActivity()).getSupportActionBar().setTitle(statusDTO.getChallangesScreen().getScreenTitle());
        } else if (statusDTO.getScreenTitle() != null) {
            ((CoreActivity) getActivity()).getSupportActionBar().setTitle(statusDTO.getScreenTitle());
        } else {
            ((CoreActivity) getActivity()).getSupportActionBar().setTitle("Challenges"); // Set Challenges by default
        }
    }

    /**
     * Shows the challenge tooltip while the activity is active.
     */
    protected void showChallengeToolTip()
    {
        TooltipsDTO challengeTip = onBoardingManager.getTip(OnBoardingManager.Step.CHALLENGE);

        // The tooltip is posted with a delay, so the activity may no longer be active when this
        // runs. In that case nothing is shown.
        if (((CoreActivity)getActivity()).isActive())
        {
            onBoardingManager.createToolTip(getDialogTrianglePosition(challengeTip),
                                            OnBoardingManager.Step.CHALLENGE,
                                            getContext(),
                                            openChallengesRecycleView.getLayoutManager().findViewByPosition(getToolTipPositionInList()),
                                            0f, 0f);
        }
    }

    /**
     * Tooltip position after load main screen
     * @return position of tooltip
     */
    private int getToolTipPositionInList()
    {
        // Falls back to row 1 when the tip's position is past the end of the list. For example,
        // position 5 in a 4-item list anchors to row 1.
        return (tooltipPosition < openChallengesAdapter.getItemCount()) ? tooltipPosition : 1;
    }

    /**
     * getDialogTrianglePosition method gives the dialog triangle position depending on element position
     * to chow it correct
     * @param tooltipsDTO tooltip model
     * @return corresponding triangle position
     */
    private OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition getDialogTrianglePosition(TooltipsDTO tooltipsDTO)
    {
        int position = UiUtils.convertChallengeToolTipPosition(tooltipsDTO.getLocationId());
        // Rows 0 to 2 get the tooltip below the item, and row 3 onward gets it above.
        return (position < 3) ? OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW : OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE;
    }

    /**
     * Scroll lis to height of Tooltip item
     */
    private void scrollListToToolTip()
    {
        // findViewByPosition returns null for rows that are not laid out, and then no scroll
        // happens.
        View item = openChallengesRecycleView.getLayoutManager().findViewByPosition(tooltipPosition);

        if( item != null && item.getBottom() > displayHeight )
        {
            scrollingRoot.scrollTo( 0, item.getTop() );
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // The host must be a MainActivity, which acts as the StatusDataProvider.
        provider = (MainActivity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (recyclerItemClickListener != null)
        {
            recyclerItemClickListener = null;
        }
    }

    /**
     * createAlertDialog method to create alert dialog.
     *
     * @param message the message - text to show in dialog.
     * @param mode    the DiagnosisDialogView.DialogMode object.
     */
    private void createAlertDialog(final String message, final DiagnosisDialogView.DialogMode mode)
    {
        // Does nothing while the fragment is not attached to an activity.
        if (getActivity() != null)
        {
            final DiagnosisDialogView view = DiagnosisDialogView_.build(getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setView(view.bind(mode));
            view.setDialogMessage(message);

            builder.setCancelable(true);

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * dismissDialog method that dismiss alertDialog
     */
    protected void dismissDialog()
    {
        if (alertDialog != null && alertDialog.isShowing() )
        {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
    }

    /**
     * Open challenge
     */
    protected void openChallenge()
    {
        // Uses the challenge field, not a parameter, so that field must be set before this is
        // called.
        EventBus.getDefault().post( new GetRandomPatientEvent( challenge.getSpecialization() ) );
        dismissDialog();
    }

    /**
     * Handles the result of the confirmation screen and opens the confirmed challenge.
     *
     * @param resultCode The standard result argument.
     */
    void onResult(int resultCode)
    {
        // Opening resumes only when resultCode equals CONFIRMATION_ACTIVITY_REQUEST_CODE. Clearing
        // the confirmation makes handleChallengeOpening skip the confirmation branch on the second
        // pass.
        switch (resultCode)
        {
            case CONFIRMATION_ACTIVITY_REQUEST_CODE:
                confirmableChallenge.setConfirmation(null);
                handleChallengeOpening(confirmableChallenge);
                break;
            default:
                break;
        }
    }

    /**
     * OnEvent method to open challenge.
     * Posts GetRandomPatientEvent.
     *
     * @param openChallengeEvent the OpenChallengeEvent.
     */
    @Subscribe
    public void onOpenChallengeEvent(final OpenChallengeEvent openChallengeEvent)
    {
        openChallenge();
    }

    /**
     * OnEvent method to dismiss Alert Dialog.
     *
     * @param diagnosisDialogCloseEvent the DiagnosisDialogCloseEvent event.
     */
    @Subscribe
    public void onAlertDialogCloseEvent(final DiagnosisDialogCloseEvent diagnosisDialogCloseEvent)
    {
        dismissDialog();
    }

    /**
     * OnEvent method to open the challenge at the tooltip position.
     *
     * @param openChallengeEvent the OpenChallengeAtTooltipEvent event.
     */
    @Subscribe
    public void onOpenChallengeEventAtTooltip(final OpenChallengeAtTooltipEvent openChallengeEvent)
    {
        challenge = openChallengesAdapter.getItem( tooltipPosition );
        handleChallengeOpening( challenge );
    }
}
