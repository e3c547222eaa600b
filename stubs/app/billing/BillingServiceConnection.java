package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Stand-in for the Play Billing library's connection to the store's billing service (not served
 * here, README "Stand-ins"). The service is absent here, so it is never bound and its callbacks
 * do nothing.
 */
public final class BillingServiceConnection implements ServiceConnection {
    public final Object lock = new Object();
    public BillingStateListener target;
    public boolean released;

    public BillingServiceConnection(BillingClient client, BillingStateListener target) {
        this.target = target;
    }

    /**
     * Empty here; the library's connection reports setup and disconnection to its listener.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
