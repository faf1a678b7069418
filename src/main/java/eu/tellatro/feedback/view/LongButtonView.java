/*
 * A full-width button wrapper whose bind sets the text, click listener and normal and focused
 * background colours. bottomButton is set by the generated subclass, so bind must come after
 * inflation. A colour argument of 0 falls back to a resource colour. The normal colour comes from
 * the R class imported here, and the focus colour comes from the app's own R class.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.firebase.ui.auth.R;

import eu.tellatro.core.CoreView;

import mehdi.sakout.fancybuttons.FancyButton;

public class LongButtonView extends CoreView {

    FancyButton bottomButton;

    public LongButtonView(Context context) {
        super(context);
    }

    public LongButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LongButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(String text, int backgroundColor, int focusBackgroundColor, View.OnClickListener onClickListener) {

        bottomButton.setText(text);
        bottomButton.setOnClickListener(onClickListener);
        // Passing 0 as a colour selects the default, so a fully transparent colour (integer 0)
        // cannot be set through bind.
        bottomButton.setBackgroundColor(backgroundColor == 0 ? getResources().getColor(R.color.colorPrimary) : backgroundColor);
        bottomButton.setFocusBackgroundColor(focusBackgroundColor == 0 ? getResources().getColor(com.tellatro.patientapp.R.color.dark_green) : focusBackgroundColor);

    }
}
