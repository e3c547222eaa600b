/*
 * Handles activity results for SyncActivity in three roles chosen by kind. Kind 0 takes the device
 * picked in the device list. Under the BluetoothService lock it cancels a pending outgoing attempt
 * and closes any live connection, then starts a new ConnectThread and sets the service to state 2.
 * Kind 1 processes a map of boolean results and kind 2 a plain result code; each either calls
 * resetConnection or finishes the activity with a toast. Checked exceptions from closing sockets
 * or creating the ConnectThread propagate unchanged through sneakyThrow.
 */
package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

import com.velbenor.SyncActivity;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SyncActivityResultCallback implements ActivityResultCallback {
    /**
     * 0 handles the device picker result, 1 a map of boolean results, and any other value a plain
     * result code.
     */
    public final int kind;
    public final SyncActivity activity;

    public SyncActivityResultCallback(SyncActivity syncActivity, int i8) {
        this.kind = i8;
        this.activity = syncActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object object) {
        try {
            switch (this.kind) {
                case 0:
                    SyncActivity syncActivity = this.activity;
                    ActivityResult result = (ActivityResult) object;
                    int i8 = SyncActivity.STATE_IDLE;
                    Intrinsics.checkNotNullParameter(syncActivity, "this$0");
                    // -1 is RESULT_OK. Any other code resets the connection instead.
                    if (result.getResultCode() == -1) {
                        syncActivity.setSyncState(1);
                        BluetoothService bluetoothSyncService = syncActivity.bluetoothService;
                        Intrinsics.checkNotNull(bluetoothSyncService);
                        BluetoothAdapter bluetoothAdapter = syncActivity.bluetoothAdapter;
                        Intrinsics.checkNotNull(bluetoothAdapter);
                        Intent data = result.getData();
                        Intrinsics.checkNotNull(data);
                        Bundle extras = data.getExtras();
                        Intrinsics.checkNotNull(extras);
                        // The address comes from the "device_address" extra set by
                        // DeviceClickListener. Missing data or extras fail the non-null checks.
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(extras.getString("device_address"));
                        Intrinsics.checkNotNullExpressionValue(remoteDevice, "getRemoteDevice(...)");
                        // AcceptThread and ConnectThread lock the same monitor, so the state test
                        // and thread swap cannot interleave with their hand-offs.
                        synchronized (bluetoothSyncService) {
                            // A ConnectThread only needs cancelling while the service is still in
                            // state 2. Closing its socket makes a blocked connect() throw, which
                            // sends that thread down its failure path.
                            if (bluetoothSyncService.state == 2) {
                                ConnectThread connectThread = bluetoothSyncService.connectThread;
                                if (connectThread != null) {
                                    connectThread.socket.close();
                                    bluetoothSyncService.connectThread = null;
                                }
                            }
                            ConnectionThread connectionThread = bluetoothSyncService.connectedThread;
                            if (connectionThread != null) {
                                // Any existing connection is closed before the new attempt starts.
                                connectionThread.close();
                                bluetoothSyncService.connectedThread = null;
                            }
                            (bluetoothSyncService.connectThread = new ConnectThread(bluetoothSyncService, remoteDevice)).start();
                            // State 2 is set while the lock is held, before the new thread can
                            // enter its own synchronized block.
                            bluetoothSyncService.setState(2);
                        }
                    } else {
                        syncActivity.resetConnection();
                    }
                    return;
                case 1:
                    Map map = (Map) object;
                    int i9 = SyncActivity.STATE_IDLE;
                    SyncActivity syncActivity2 = this.activity;
                    Intrinsics.checkNotNullParameter(syncActivity2, "this$0");
                    // Each true entry reached before a false one calls resetConnection, so two
                    // true entries call it twice. The first false entry shows the toast, finishes
                    // the activity and stops the loop. An empty map does nothing.
                    for (Object object2 : map.entrySet()) {
                        Map.Entry entry = (Map.Entry) object2;
                        if (!((Boolean) entry.getValue()).booleanValue()) {
                            Toast.makeText(syncActivity2, 2131755059, 1).show();
                            syncActivity2.finish();
                            break;
                        } else {
                            syncActivity2.resetConnection();
                        }
                    }
                    return;
                default:
                    ActivityResult result2 = (ActivityResult) object;
                    int i10 = SyncActivity.STATE_IDLE;
                    SyncActivity syncActivity3 = this.activity;
                    Intrinsics.checkNotNullParameter(syncActivity3, "this$0");
                    // -1 is RESULT_OK. For any other code the activity finishes and the toast is
                    // shown afterwards.
                    if (result2.getResultCode() == -1) {
                        syncActivity3.resetConnection();
                    } else {
                        syncActivity3.finish();
                        Toast.makeText(syncActivity3, 2131755059, 1).show();
                    }
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as IOException unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
