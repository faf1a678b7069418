package eu.tellatro.core;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Core Activity class. Registers the activity on the default EventBus while it is started.
 */
public class CoreActivity extends AppCompatActivity {

    /**
     * True between onStart and onStop, while fragment transactions and dialogs are safe.
     */
    private boolean active;

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // EventBus rejects registering an object without a @Subscribe method, which onCoreEvent
        // supplies. This registration is paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        active = false;
        super.onStop();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Receives core events posted on the EventBus
     */
    @Subscribe
    public void onCoreEvent(CoreEvent coreEvent) {
    }
}
