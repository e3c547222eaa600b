/*
 * Checks the Bluetooth device picker with Robolectric's Bluetooth shadows. setUp grants the
 * connect and scan permissions and reports one bonded device before building the screen, so the
 * paired list starts with it. The tests pick from that list, tap the only row of an empty paired
 * list, and run a discovery by sending the found and finished broadcasts.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private DeviceListActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Paired");
        // The bonded set is in place before setup; the empty-list test changes it and builds a
        // second screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(paired));
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    @Test
    public void pickingAPairedDeviceReturnsItsAddress() {
        ListView list = activity.findViewById(R.id.paired_devices);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The address comes back in the device_address extra with RESULT_OK.
        assertEquals("00:11:22:33:44:55", shadowOf(activity).getResultIntent().getStringExtra("device_address"));
    }

    @Test
    public void theNoDevicesRowPicksNothing() {
        // With no bonded devices, row 0 is the screen's placeholder, and tapping it must not
        // finish the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        DeviceListActivity empty = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf((ListView) empty.findViewById(R.id.paired_devices)).performItemClick(0);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void discoveryListsUnpairedDevicesFound() {
        activity.findViewById(R.id.button_scan).performClick();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");
        // Broadcasts are delivered on the main looper, and the idle below makes both run before
        // the checks.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // The found device's row is a space, the name, a newline and the address.
        assertEquals(" Found\n66:77:88:99:AA:BB", activity.mNewDevicesArrayAdapter.getItem(0));
        // After the finished broadcast the title is the device selection prompt.
        assertEquals(activity.getString(R.string.select_device), activity.getTitle().toString());
    }
}
