/*
 * Lists paired Bluetooth devices and, once the scan button is tapped, runs discovery for new ones.
 * onCreate fills a local adapter from the bonded set and keeps a second adapter,
 * mNewDevicesArrayAdapter, in a field for the other list. Both lists share one
 * DeviceClickListener. mReceiver is registered for the device-found and discovery-finished
 * broadcasts. onDestroy stops discovery and unregisters that receiver, and it relies on onCreate
 * having stored mBluetoothAdapter.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.DeviceClickListener;
import app.settings.DeviceFoundReceiver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

@SuppressLint({"MissingPermission"})
public final class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    public static final int NONE;
    public BluetoothAdapter mBluetoothAdapter;
    public ArrayAdapter mNewDevicesArrayAdapter;
    // Created along with the activity, so the same instance is both registered and unregistered.
    public final DeviceFoundReceiver mReceiver = new DeviceFoundReceiver(0, this);

    static {
        NONE = 0;
    }

    // Cancels any discovery already running before starting a new one, so a second scan restarts
    // cleanly. It also hides the tapped view, which is the scan button.
    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(0);
        BluetoothAdapter bluetoothAdapter = this.mBluetoothAdapter;
        if (bluetoothAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothAdapter");
            throw null;
        }
        if (bluetoothAdapter.isDiscovering()) {
            BluetoothAdapter discoveringAdapter = this.mBluetoothAdapter;
            if (discoveringAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBluetoothAdapter");
                throw null;
            }
            discoveringAdapter.cancelDiscovery();
        }
        BluetoothAdapter scanningAdapter = this.mBluetoothAdapter;
        if (scanningAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothAdapter");
            throw null;
        }
        scanningAdapter.startDiscovery();
        view.setVisibility(8);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.device_list);
        // Result code 0 is Activity.RESULT_CANCELED, the result returned if nothing else sets one.
        setResult(0);
        findViewById(R.id.button_scan).setOnClickListener(this);
        // The paired adapter stays local, while the new-devices adapter is kept in a field.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.device_name);
        this.mNewDevicesArrayAdapter = new ArrayAdapter(this, R.layout.device_name);
        DeviceClickListener deviceClickListener = new DeviceClickListener(this);
        ListView listView = (ListView) findViewById(R.id.paired_devices);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(deviceClickListener);
        ListView listView2 = (ListView) findViewById(R.id.new_devices);
        listView2.setAdapter(this.mNewDevicesArrayAdapter);
        listView2.setOnItemClickListener(deviceClickListener);
        // The one receiver is registered twice with separate filters, so it gets both actions.
        registerReceiver(this.mReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
        registerReceiver(this.mReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        // Throws when the system has no Bluetooth service or adapter, so onCreate fails on such a
        // device.
        Intrinsics.checkNotNull(adapter);
        this.mBluetoothAdapter = adapter;
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        Intrinsics.checkNotNull(bondedDevices);
        // With an empty bonded set, the list shows only the "none paired" text and its heading
        // stays hidden.
        if (!(!bondedDevices.isEmpty())) {
            arrayAdapter.add(getResources().getText(R.string.none_paired).toString());
            return;
        }
        findViewById(R.id.title_paired_devices).setVisibility(0);
        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            // Each entry shows two lines, the device name and then its address.
            arrayAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BluetoothAdapter bluetoothAdapter = this.mBluetoothAdapter;
        if (bluetoothAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBluetoothAdapter");
            throw null;
        }
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(this.mReceiver);
    }
}
