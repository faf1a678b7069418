/*
 * Subscription pop-up view with a root layout and a button. Its only action posts a
 * StartSubscriptionActivityEvent on the default EventBus for subscribers to handle.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import eu.tellatro.core.CoreView;
import eu.tellatro.main.event.StartSubscriptionActivityEvent;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

public class PopUpSubscription extends CoreView {

    RelativeLayout root;

    FancyButton button;

    /**
     * Run by PopUpSubscription_ after root and button are looked up, so any setup placed here can
     * use them.
     */
    void init(){
    }

    public void startSubscriptionActivity(){
        EventBus.getDefault().post(new StartSubscriptionActivityEvent());
    }

    public PopUpSubscription(Context context) {
        super(context);
    }

    public PopUpSubscription(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpSubscription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
