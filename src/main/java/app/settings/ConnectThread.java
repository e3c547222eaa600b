/*
 * Opens an outgoing RFCOMM connection to one chosen device for BluetoothService. The constructor
 * creates the socket for APP_UUID. run cancels discovery and blocks in connect(); on success it
 * clears the service's connectThread under its lock and then passes the socket to
 * service.connected. On failure it posts handler message 3 carrying a "toast" string, closes the
 * socket and puts the service back to listening through startListening.
 */
package app.settings;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectThread extends Thread {
    public final BluetoothDevice device;
    public final BluetoothService service;
    public final BluetoothSocket socket;

    public ConnectThread(BluetoothService bluetoothSyncService, BluetoothDevice bluetoothDevice) throws IOException {
        this.service = bluetoothSyncService;
        this.device = bluetoothDevice;
        BluetoothSocket createRfcommSocketToServiceRecord = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothService.APP_UUID);
        Intrinsics.checkNotNullExpressionValue(createRfcommSocketToServiceRecord, "createRfcommSocketToServiceRecord(...)");
        this.socket = createRfcommSocketToServiceRecord;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            setName("ConnectThread");
            // Discovery is cancelled first because an ongoing scan slows down or disrupts an
            // RFCOMM connect.
            this.service.adapter.cancelDiscovery();
            try {
                // Blocks until the connection succeeds or fails. Closing this socket from another
                // thread also lands in the catch below.
                this.socket.connect();
            } catch (IOException unused) {
                BluetoothService bluetoothSyncService = this.service;
                Handler handler = bluetoothSyncService.handler;
                Message obtainMessage = handler.obtainMessage(3);
                Intrinsics.checkNotNullExpressionValue(obtainMessage, "obtainMessage(...)");
                Bundle bundle = new Bundle();
                bundle.putString("toast", bluetoothSyncService.context.getString(2131755171));
                obtainMessage.setData(bundle);
                handler.sendMessage(obtainMessage);
                this.socket.close();
                // After a failed attempt the service goes back to accepting incoming connections
                // instead of staying idle.
                this.service.startListening();
                return;
            }
            BluetoothService bluetoothSyncService2 = this.service;
            synchronized (bluetoothSyncService2) {
                // The field is cleared under the same lock that SyncActivityResultCallback uses,
                // so a later reconnect there no longer finds this thread and does not close the
                // socket that connected now owns.
                bluetoothSyncService2.connectThread = null;
            }
            this.service.connected(this.socket, this.device);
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
