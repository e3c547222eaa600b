/*
 * Handles a tap on a row of the device list. It stops discovery, takes the Bluetooth address from
 * the row text, and finishes the activity with RESULT_OK and that address under "device_address",
 * which SyncActivityResultCallback reads to start a connection.
 */
package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velbenor.DeviceListActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceClickListener implements AdapterView.OnItemClickListener {
    public final DeviceListActivity activity;

    public DeviceClickListener(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i8, long j8) {
        int i9 = DeviceListActivity.NONE;
        DeviceListActivity deviceListActivity = this.activity;
        Intrinsics.checkNotNullParameter(deviceListActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "v");
        BluetoothAdapter bluetoothAdapter = deviceListActivity.mBluetoothAdapter;
        if (bluetoothAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothAdapter");
            throw null;
        }
        // Discovery is stopped as soon as a row is tapped, before the row is checked for an
        // address.
        bluetoothAdapter.cancelDiscovery();
        // The device address is the last 17 characters of the list entry.
        String substring = ((TextView) view).getText().toString();
        // The "none" placeholder rows hold no address: a device row is its name and address on two lines.
        if (substring.indexOf('\n') < 0) return;
        // A MAC address is six two-digit hex pairs joined by five colons, 17 characters in all.
        // For " Phone\nAA:BB:CC:DD:EE:FF" this yields "AA:BB:CC:DD:EE:FF".
        String substring2 = substring.substring(substring.length() - 17);
        Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
        Intent intent = new Intent();
        intent.putExtra("device_address", substring2);
        // -1 is Activity.RESULT_OK, the only result code for which the caller connects.
        deviceListActivity.setResult(-1, intent);
        deviceListActivity.finish();
    }
}
