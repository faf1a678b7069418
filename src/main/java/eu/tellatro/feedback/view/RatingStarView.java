/*
 * One star of the rating widget, with left and right tap areas. A tap is turned into a point
 * value, position * 2 plus 0, 1 or 2, which is sent to the bound controller. The star does not
 * change its own state on a tap. It waits for the controller to call setStarState, which swaps the
 * image. init sets the starting state to EMPTY and, after the first layout, sizes the tap
 * container to match the image.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.tellatro.core.CoreView;
import eu.tellatro.feedback.model.PatientRateController;
import eu.tellatro.shared.utils.UiUtils;

public class RatingStarView extends CoreView {

    /**
     * EMPTY, HALF and FULL add 0, 1 and 2 to position * 2; their names also form part of the
     * resource key used in setStarState.
     */
    public enum State {
        EMPTY,
        HALF,
        FULL
    }

    // Base logic: starPosition * 2 = EMPTY_VALUE
    private static final int HALF_VALUE = 1;
    private static final int FULL_VALUE = 2;


    /**
     * Combined with a state name, for example Patient.RatingStar.HALF, to name a string resource
     * that holds a drawable name.
     */
    private static final String STAR_BASE_KEY = "Patient.RatingStar.";

    protected ImageView starView;

    protected View leftStarSide;

    protected View rightStarSide;

    protected LinearLayout clickHandlerContainer;


    private int position;
    private PatientRateController controller;
    /**
     * Null until init runs, so setStarState and the click handlers need init to have run first.
     */
    private State state;


    public RatingStarView(Context context) {
        super(context);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init() {
        state = State.EMPTY;
        starView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the sizing runs once and later layouts keep the
                // first measured size.
                starView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Makes the tap area the same size as the star image.
                clickHandlerContainer.getLayoutParams().height = starView.getHeight();
                clickHandlerContainer.getLayoutParams().width = starView.getWidth();
                clickHandlerContainer.requestLayout();
            }
        });
    }

    /**
     * Without a controller, the Selected methods do nothing.
     */
    public void bind(int position, PatientRateController controller) {
        this.position = position;
        this.controller = controller;
    }

    /**
     * Example: position 3 sends 3 * 2 + 2 = 8; the half and empty variants send 7 and 6.
     */
    public void FullStarSelected() {
        if(controller != null) {
            controller.starClicked(position, (position * 2) + FULL_VALUE);
        }
    }

    public void HalfStarSelected() {
        if(controller != null) {
            controller.starClicked(position, (position * 2) + HALF_VALUE);
        }
    }

    public void EmptyStarSelected() {
        if(controller != null){
            controller.starClicked(position, (position * 2));
        }
    }

    public void setStarState(State state) {
        // Setting the current state again does nothing; since init starts at EMPTY, a first EMPTY
        // call keeps the image given by the layout.
        if (!this.state.equals(state)) {
            this.state = state;
            // The string resource's value names the drawable, so both resources must exist for
            // each state name.
            starView.setImageResource(UiUtils.getDrawableResId(getContext(),
                    getResources().getString(UiUtils.getStringResId(getContext(), STAR_BASE_KEY + state.name()))));
        }
    }


    /**
     * A left tap on a full or empty star asks for a half star, and on a half star it asks for an
     * empty one.
     */
    protected void handleLeftSideClick() {
        switch (state) {
            case FULL:
                HalfStarSelected();
                break;
            case HALF:
                EmptyStarSelected();
                break;
            case EMPTY:
                HalfStarSelected();
                break;
            default:
                break;
        }
    }


    /**
     * A right tap on a full star asks for a half star, and on an empty or half star it asks for a
     * full one.
     */
    protected void handleRightSideClick() {
        switch (state) {
            case FULL:
                HalfStarSelected();
                break;
            case HALF:
                FullStarSelected();
                break;
            case EMPTY:
                FullStarSelected();
                break;
            default:
                break;
        }
    }

}
