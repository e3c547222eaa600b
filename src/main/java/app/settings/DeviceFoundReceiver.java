/*
 * Receives Bluetooth discovery broadcasts for DeviceListActivity and fills its list of newly found
 * devices. Each found device that is not bonded is added as a leading space, its name, a newline
 * and its address, which is the shape DeviceClickListener parses. When discovery finishes, the
 * activity title changes, and if the list is still empty a single resource string is added.
 */
package app.settings;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;


import com.velbenor.DeviceListActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * For kind 0 the holder is a DeviceListActivity and only the two discovery actions are handled.
 * No other kind is created; its broadcasts are ignored.
 */
public final class DeviceFoundReceiver extends BroadcastReceiver {
    /**
     * Chooses the behaviour in onReceive; only kind 0 does anything.
     */
    public final int kind;
    /**
     * Cast to DeviceListActivity, and only in kind 0.
     */
    public final Object holder;

    public DeviceFoundReceiver(int i8, Object obj) {
        this.kind = i8;
        this.holder = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        ArrayAdapter arrayAdapter;
        String charSequence;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                boolean areEqual = Intrinsics.areEqual("android.bluetooth.device.action.FOUND", action);
                DeviceListActivity deviceListActivity = (DeviceListActivity) this.holder;
                if (areEqual) {
                    // FOUND broadcasts carry the device in EXTRA_DEVICE. A missing extra fails the
                    // non-null check.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Intrinsics.checkNotNull(bluetoothDevice);
                    // 12 is BluetoothDevice.BOND_BONDED, so bonded devices are left out of this
                    // list.
                    if (bluetoothDevice.getBondState() != 12) {
                        ArrayAdapter arrayAdapter2 = deviceListActivity.mNewDevicesArrayAdapter;
                        Intrinsics.checkNotNull(arrayAdapter2);
                        // A device named Phone at AA:BB:CC:DD:EE:FF gives "
                        // Phone\nAA:BB:CC:DD:EE:FF", whose last 17 characters are the address.
                        arrayAdapter2.add(" " + bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                        return;
                    }
                    return;
                }
                if (Intrinsics.areEqual("android.bluetooth.adapter.action.DISCOVERY_FINISHED", action)) {
                    deviceListActivity.setTitle(2131755303);
                    ArrayAdapter arrayAdapter3 = deviceListActivity.mNewDevicesArrayAdapter;
                    Intrinsics.checkNotNull(arrayAdapter3);
                    // The placeholder is added only when the scan produced no rows, so the list
                    // does not end up empty.
                    if (arrayAdapter3.getCount() == 0) {
                        charSequence = deviceListActivity.getResources().getText(2131755224).toString();
                        arrayAdapter = deviceListActivity.mNewDevicesArrayAdapter;
                        Intrinsics.checkNotNull(arrayAdapter);
                        arrayAdapter.add(charSequence);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
