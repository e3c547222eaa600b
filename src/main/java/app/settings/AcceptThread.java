/*
 * Accepts incoming RFCOMM connections for BluetoothService on a background thread. The constructor
 * opens a listening socket under the shared APP_UUID, and run loops on accept(). For each accepted
 * socket it reads the service state while holding the service's monitor: in states 1 or 2 the
 * socket is handed to service.connected, and in states 0 and 3 it is closed. The loop ends when
 * the state is 3 at the top of a turn or when accept() throws, so closing serverSocket is what
 * stops a thread that is waiting for a peer.
 */
package app.settings;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class AcceptThread extends Thread {
    public final BluetoothService service;
    public final BluetoothServerSocket serverSocket;

    public AcceptThread(BluetoothService bluetoothSyncService) throws IOException {
        this.service = bluetoothSyncService;
        // Opening the socket in the constructor means an IOException reaches whoever builds the
        // thread, before it starts. Peers find this socket through the same APP_UUID that
        // ConnectThread uses.
        BluetoothServerSocket listenUsingRfcommWithServiceRecord = bluetoothSyncService.adapter.listenUsingRfcommWithServiceRecord("VelbeNorSync", BluetoothService.APP_UUID);
        Intrinsics.checkNotNullExpressionValue(listenUsingRfcommWithServiceRecord, "listenUsingRfcommWithServiceRecord(...)");
        this.serverSocket = listenUsingRfcommWithServiceRecord;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            BluetoothSocket bluetoothSocket;
            setName("AcceptThread");
            while (true) {
                BluetoothService bluetoothSyncService = this.service;
                // This check runs without the lock and only between accepts, so setting state 3
                // alone does not wake a thread already blocked in accept().
                if (bluetoothSyncService.state == 3) {
                    return;
                }
                try {
                    // Blocks until a peer connects. Any IOException, including the one raised when
                    // serverSocket is closed from another thread, ends the thread silently.
                    bluetoothSocket = this.serverSocket.accept();
                } catch (IOException unused) {
                    return;
                }
                if (bluetoothSocket != null) {
                    // Locking the service makes the state read and the hand-off atomic with
                    // respect to other code that synchronizes on the same service, such as
                    // ConnectThread clearing connectThread.
                    synchronized (bluetoothSyncService) {
                        int i8 = bluetoothSyncService.state;
                        if (i8 != 0) {
                            if (i8 == 1 || i8 == 2) {
                                BluetoothDevice remoteDevice = bluetoothSocket.getRemoteDevice();
                                Intrinsics.checkNotNullExpressionValue(remoteDevice, "getRemoteDevice(...)");
                                // connected takes over the socket, and the loop continues so that
                                // later peers are still examined.
                                bluetoothSyncService.connected(bluetoothSocket, remoteDevice);
                                continue;
                            }
                            if (i8 != 3) {
                                continue;
                            }
                        }
                        // Idle or already connected: the incoming socket is not needed.
                        bluetoothSocket.close();
                    }
                }
            }
        } catch (Throwable th) {
            // Failures such as an IOException from close leave run unwrapped, so the thread dies
            // with the original exception.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as IOException unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
