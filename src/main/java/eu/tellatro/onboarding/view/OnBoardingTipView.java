/*
 * Shows an onboarding tip as a dialog placed above or below an anchor view, with a small triangle
 * aimed at the anchor's horizontal centre. Callers fill an OnBoardingTipViewBuilder and call
 * build. Inflation in OnBoardingTipView_ then wires the views and calls bind, which fills the
 * views, picks a triangle, adds a one-shot layout listener, and creates and shows the dialog. When
 * that listener fires, setTrianglePosition places the triangle and then setDialogPosition moves
 * the dialog window vertically.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;

import lombok.Getter;
import mehdi.sakout.fancybuttons.FancyButton;

public class OnBoardingTipView extends CoreView {

    protected LinearLayout tipViewRoot;

    protected ImageView upperTriangleView;

    protected ImageView bottomTriangleView;

    protected TextView tipCounterTextView;

    protected TextView tipTitleTextView;

    protected TextView tipDescriptionTextView;

    protected FancyButton leftButtonView;

    protected FancyButton rightButtonView;

    /**
     * Created and shown by createDialog at the end of bind. setDialogPosition does nothing while
     * it is still null.
     */
    @Getter
    protected AlertDialog dialog;

    protected View.OnClickListener leftOnClickListener;

    protected View.OnClickListener rightOnClickListener;

    /**
     * Source of every text, listener and placement value. Only the builder constructor sets it,
     * and bind and the layout steps read it throughout.
     */
    protected OnBoardingTipViewBuilder builder;

    protected int height;

    protected OnBoardingTipView(Context context) {
        super(context);
    }

    protected OnBoardingTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected OnBoardingTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected OnBoardingTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnBoardingTipView(Context context, OnBoardingTipViewBuilder builder) {
        super(context);
        this.builder = builder;
    }

    /**
     * Runs once, after the child views are wired. BELOW shows the upper triangle, pointing up at
     * an anchor above the tip, and ABOVE shows the bottom one. createDialog comes last so every
     * text is set before the dialog appears. The layout listener is added before it, and it fires
     * once the dialog has laid out the view.
     */
    protected void bind() {
        if (builder.getDirection() == OnBoardingTipViewBuilder.DialogPosition.BELOW) {
            upperTriangleView.setVisibility(VISIBLE);
            bottomTriangleView.setVisibility(GONE);
        } else {
            upperTriangleView.setVisibility(GONE);
            bottomTriangleView.setVisibility(VISIBLE);
        }
        setViewObserver();
        leftOnClickListener  = builder.getLeftOnClickListener();
        rightOnClickListener = builder.getRightOnClickListener();
        tipCounterTextView.setText(builder.getTipCounter());
        tipTitleTextView.setText(builder.getTipTitle());
        tipDescriptionTextView.setText(builder.getTipDescription());
        leftButtonView.setText(builder.getLeftButtonTitle());
        rightButtonView.setText(builder.getRightButtonTitle());
        // An empty title hides a button with INVISIBLE rather than GONE, so it keeps its space and
        // the other button does not move.
        leftButtonView.setVisibility(builder.getLeftButtonTitle().isEmpty() ? INVISIBLE : VISIBLE);
        rightButtonView.setVisibility(builder.getRightButtonTitle().isEmpty() ? INVISIBLE : VISIBLE);
        createDialog();
    }

    protected void setViewObserver() {

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the triangle and dialog are positioned only once,
                // after the view has been measured.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Computes the triangle's left edge so its centre lines up with the anchor's
                // centre, using the anchor's width and its x within its parent. Example: width
                // 200, x 40 and a 20 px triangle give 100 + 40 - 10 = 130.
                int triangleX = (builder.getAnchorView().getWidth() / 2) +
                        (int) builder.getAnchorView().getX() - (int) getContext().getResources().getDimension(R.dimen.TriangleWidth) / 2;
                setTrianglePosition(triangleX);
            }
        });
    }

    /**
     * Both triangles get the same size and left margin, so whichever one is visible points at the
     * same spot. The spacing margin goes below the triangle for BELOW and above it for ABOVE.
     */
    protected void setTrianglePosition(int triangleX) {
        int top = 0;
        int bottom = 0;
        if (builder.getDirection() == OnBoardingTipViewBuilder.DialogPosition.BELOW) {
            top = 0;
            bottom = getResources().getDimensionPixelOffset(R.dimen.TriangleBottomMargin);
        } else {
            bottom = 0;
            top = getResources().getDimensionPixelOffset(R.dimen.TriangleBottomMargin);
        }
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.TriangleWidth),
                getResources().getDimensionPixelSize(R.dimen.TriangleHeight));
        // The builder's triangle margin shifts the result, truncated to int. For example,
        // triangleX 130 and a margin of 8.5 give a left margin of 138.
        parms.setMargins(triangleX + (int) builder.getTriangleMargin(), top, 0, bottom);
        upperTriangleView.setLayoutParams(parms);
        bottomTriangleView.setLayoutParams(parms);

        // Positioned here rather than in bind because the ABOVE case needs this view's measured
        // height.
        setDialogPosition();
    }

    protected void setDialogPosition() {
        if (dialog != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            int[] location = new int[2];
            builder.getAnchorView().getLocationOnScreen(location);

            lp.gravity = Gravity.TOP;
            if (builder.getDirection() == OnBoardingTipViewBuilder.DialogPosition.BELOW) {
                // Tip below: its top goes at the anchor's bottom plus the margin. For example, top
                // 300, height 48 and margin 16 give y = 364.
                lp.y = location[1] + builder.getAnchorView().getHeight() +
                        (int) builder.getMargin();
            } else {
                // Tip above: its top goes this view's height plus the margin above the anchor's
                // top. For example, 300 - 180 - 16 = 104, so the tip's bottom sits 16 above the
                // anchor.
                lp.y = location[1] - getHeight() - (int) builder.getMargin();
            }

            dialog.getWindow().setAttributes(lp);
        }
    }

    protected void createDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        // This view becomes the dialog's content, and setCancelable(true) lets the back button
        // cancel it.
        dialogBuilder.setView(this);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();

        // The dialog dims what is behind it only if dimming was requested. The builder's flag
        // defaults to false, so tips are undimmed unless setDimmed(true) is called.
        if (!builder.isDimmed()) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        dialog.show();
    }

    /**
     * Passes this tip view to the builder's listener. Without a listener the click does nothing,
     * and nothing here dismisses the dialog.
     */
    protected void handleLeftClick() {
        if (leftOnClickListener != null) {
            leftOnClickListener.onClick(this);
        }
    }

    protected void handleRightClick() {
        if (rightOnClickListener != null) {
            rightOnClickListener.onClick(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Holds a tip's texts, listeners, anchor and placement. Texts start as empty strings, margins
     * at 0 and dimming off. The getters are private and read only by the enclosing view.
     */
    public static class OnBoardingTipViewBuilder {
        public enum DialogPosition {
            BELOW,
            ABOVE,
        }

        private String tipCounter;
        private String tipTitle;
        private String tipDescription;
        private String leftButtonTitle;
        private String rightButtonTitle;
        private View.OnClickListener leftOnClickListener;
        private View.OnClickListener rightOnClickListener;
        private View anchorView;
        private Context context;
        private DialogPosition position;
        private float margin;
        private boolean dimmed;
        private float triangleMargin;

        /**
         * Context and direction are fixed here. An anchor view must also be set before build,
         * because the layout callback and the dialog placement read its size and position.
         */
        public OnBoardingTipViewBuilder(Context context, DialogPosition position) {
            tipCounter = "";
            tipTitle = "";
            tipDescription = "";
            leftButtonTitle = "";
            rightButtonTitle = "";

            this.context = context;
            this.position = position;
        }

        public OnBoardingTipViewBuilder setTipCounter(String tipCounter) {
            this.tipCounter = tipCounter;
            return this;
        }

        public OnBoardingTipViewBuilder setTipTitle(String tipTitle) {
            this.tipTitle = tipTitle;
            return this;
        }

        public OnBoardingTipViewBuilder setTipDescription(String tipDescription) {
            this.tipDescription = tipDescription;
            return this;
        }

        public OnBoardingTipViewBuilder setLeftButtonTitle(String leftButtonTitle) {
            this.leftButtonTitle = leftButtonTitle;
            return this;
        }

        public OnBoardingTipViewBuilder setRightButtonTitle(String rightButtonTitle) {
            this.rightButtonTitle = rightButtonTitle;
            return this;
        }

        public OnBoardingTipViewBuilder setLeftOnClickListener(View.OnClickListener leftOnClickListener) {
            this.leftOnClickListener = leftOnClickListener;
            return this;
        }

        public OnBoardingTipViewBuilder setRightOnClickListener(View.OnClickListener rightOnClickListener) {
            this.rightOnClickListener = rightOnClickListener;
            return this;
        }

        public OnBoardingTipViewBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public OnBoardingTipViewBuilder setMargin(float margin) {
            this.margin = margin;
            return this;
        }

        public OnBoardingTipViewBuilder setTriangleMargin(float triangleMargin) {
            this.triangleMargin = triangleMargin;
            return this;
        }

        public OnBoardingTipViewBuilder setDimmed(boolean dimmed) {
            this.dimmed = dimmed;
            return this;
        }

        /**
         * Builds the subclass view, which inflates, binds and shows the dialog before this
         * returns.
         */
        public OnBoardingTipView build() {
            return OnBoardingTipView_.build(context, this);
        }

        private String getTipCounter() {
            return this.tipCounter;
        }

        private String getTipTitle() {
            return this.tipTitle;
        }

        private String getTipDescription() {
            return this.tipDescription;
        }

        private String getLeftButtonTitle() {
            return this.leftButtonTitle;
        }

        private String getRightButtonTitle() {
            return this.rightButtonTitle;
        }

        private View.OnClickListener getLeftOnClickListener() {
            return this.leftOnClickListener;
        }

        private View.OnClickListener getRightOnClickListener() {
            return this.rightOnClickListener;
        }

        private View getAnchorView() {
            return this.anchorView;
        }

        private float getMargin() {
            return this.margin;
        }

        private DialogPosition getDirection() {
            return position;
        }

        private boolean isDimmed() {
            return dimmed;
        }

        private float getTriangleMargin() {
            return triangleMargin;
        }

        private Context getContext() {
            return this.context;
        }
    }
}
