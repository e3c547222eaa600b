package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

// Base for binder proxies: holds the remote binder and its interface descriptor.
public abstract class BinderInterfaceBase implements IInterface {
    public final IBinder _remote;
    public final String _desc;

    public BinderInterfaceBase(IBinder remote, String desc) {
        _remote = remote;
        _desc = desc;
    }

    /**
     * Returns the stored remote binder unchanged; final, so subclasses cannot substitute another.
     */
    @Override
    public final IBinder asBinder() {
        return _remote;
    }
}
