/*
 * Never connects, queues or logs, whereas the library's client binds the store's billing service,
 * runs requests on an executor and records log events.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import Y.f_2;
import Y.u_2;

/*
 * Stand-in for BillingClientImpl of the Play Billing library (not served here, README
 * "Stand-ins"). SettingsFragment and DialogClickHandler inline the library's connection, query,
 * purchase and consume steps and read this client's state. The stand-in starts disconnected and
 * never connects by itself: the store's billing service is absent here, so the donation ends in
 * "Billing Error (code=2)" and nothing is bought. Only a test may set its fields otherwise.
 * DialogClickHandler reads some members under the library's letters: a() = isReady(),
 * b = billingLibraryVersion, c = threadPoolKey(), e = context, f = submit, g = dispatch,
 * p = supportsProductDetails; c(result) hands a failed purchase to the purchases listener.
 */
public final class BillingClient {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int state;
    public final Context context;
    public final Context e;
    public final PurchasesUpdateListener listener;
    public final String billingLibraryVersion = "6.0.1";
    public final String b = billingLibraryVersion;
    public BillingServiceConnection connectionListener;
    public Connection serviceConnection;
    /** The bound billing service; null while not connected. */
    public Object service;
    public ExecutorService executor;
    public boolean supportsProductDetails;
    /** The purchases-listener holder (d.e). */
    public final Holder d = new Holder();
    public final Handler c = new Handler(Looper.getMainLooper());
    public boolean i;
    public boolean k;
    public boolean l;
    public boolean m;
    public boolean n;
    public boolean o;
    public boolean p;
    public boolean u;
    public Object t;

    public BillingClient(app.config.BillingClientConfig config, Context context, PurchasesUpdateListener listener) {
        this.context = context;
        this.e = context;
        this.listener = listener;
    }

    public boolean isReady() {
        return state == 2 && service != null;
    }

    public boolean a() {
        return isReady();
    }

    /** Logs a state event; the stand-in keeps no log. */
    public void setState(Object event) {
    }

    /** Logs a failure event; the stand-in keeps no log. */
    public void dispatch(Object event) {
    }

    public void g(Object event) {
        dispatch(event);
    }

    /** Queues a request with a timeout; with no service here nothing is queued (null). */
    public Future<?> submit(Object task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        // Returns null without running the task or scheduling onTimeout; the library's client
        // submits it to a background executor.
        return null;
    }

    public Future<?> f(Object task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return submit(task, timeoutMillis, onTimeout, handler);
    }

    public Handler threadPoolKey() {
        return c;
    }

    /** The result for a request that could not be queued. */
    public f_2 currentResult() {
        return state == 0 || state == 3 ? u_2.SERVICE_DISCONNECTED_RESULT : new f_2(6, "Internal error.");
    }

    /** Hands a failed purchase to the purchases listener. */
    public void c(f_2 result) {
        listener.consumePurchases(result, null);
    }

    public static final class Holder {
        public Object e = new Y.j_2();
    }

    /** What a bound connection holds and releases when it ends. */
    public static final class Connection {
        public Releasable releasable;
        public Releasable other;
    }

    public interface Releasable {
        void release(Context context);
    }
}
