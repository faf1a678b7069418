package eu.tellatro.core;

import eu.tellatro.net.LoadBalancerServerService_;

/**
 * The application class the manifest names. Holds the running instance for the generated
 * classes and injects the load balancer service before CoreApplication.onCreate runs.
 */
public final class CoreApplication_
    extends CoreApplication
{

    private static CoreApplication INSTANCE_;

    public static CoreApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // The instance is set first, because LoadBalancerServerService_.init_ reads it.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        this.loadBalancerServerService = LoadBalancerServerService_.getInstance_(this);
    }

}
