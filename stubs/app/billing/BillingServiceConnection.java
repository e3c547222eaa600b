package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import Y.u_2;

/*
 * Stand-in for the Play Billing library's connection to the store's billing service (not served
 * here, README "Stand-ins"). The service is absent here, so it is never bound.
 */
public final class BillingServiceConnection implements ServiceConnection {
    public final Object lock = new Object();
    public BillingStateListener target;
    public boolean released;
    private final BillingClient client;

    public BillingServiceConnection(BillingClient client, BillingStateListener target) {
        this.client = client;
        this.target = target;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.service = binder;
        client.state = 2;
        synchronized (lock) {
            if (target != null) {
                target.handleBillingResult(u_2.OK);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.service = null;
        client.state = 0;
    }
}
