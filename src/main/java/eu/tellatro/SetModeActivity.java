/*
 * Builds a screen entirely in code that holds a single centered button with a fixed label.
 * Orientation is locked to portrait when the portrait_only resource is true and otherwise follows
 * the full sensor.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;

public class SetModeActivity extends CoreActivity {

    @Override
    public void onCreate(Bundle savedInstanceState,
                         PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Wrap-content params keep the button at its natural size, and the layout's center gravity
        // places it in the middle.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        Button button = new Button(this);
        button.setText("Button!");

        linearLayout.addView(button, layoutParams);

        // Passing the built view replaces any layout resource, so this screen has no XML layout.
        setContentView(linearLayout);
    }
}
