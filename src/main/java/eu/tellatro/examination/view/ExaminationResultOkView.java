/*
 * Holds a button whose click handling posts a new ExaminationButtonOkEvent to the default
 * EventBus, leaving the reaction to subscribers.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import eu.tellatro.core.CoreView;
import eu.tellatro.examination.event.ExaminationButtonOkEvent;

import org.greenrobot.eventbus.EventBus;

public class ExaminationResultOkView extends CoreView {
    Button button;

    public ExaminationResultOkView(Context context) {
        super(context);
    }

    public ExaminationResultOkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExaminationResultOkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void handleButtonClick() {
        // Posts a fresh event on each call, so each click reaches subscribers separately.
        EventBus.getDefault().post(new ExaminationButtonOkEvent());
    }
}
