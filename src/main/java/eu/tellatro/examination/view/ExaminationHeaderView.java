/*
 * Shows a header row whose title comes from a string resource. titleText is assigned by
 * ExaminationHeaderView_ after inflation, so bind must only be called after that.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExaminationHeaderView extends RelativeLayout {
    TextView titleText;

    public ExaminationHeaderView(Context context) {
        super(context);
    }

    public ExaminationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExaminationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(int stringResourceId) {
        // setText(int) looks up the id as a string resource, so the argument must be a resource
        // id.
        titleText.setText(stringResourceId);
    }
}
