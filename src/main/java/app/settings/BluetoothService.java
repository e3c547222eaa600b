/*
 * Manages one Bluetooth link at a time through three worker threads: an accept thread that
 * listens, a connect thread for outgoing links, and a ConnectionThread that owns the open socket.
 * State changes and errors reach the UI as Handler messages. startListening, connected and stop
 * each close whatever the other threads hold before starting their own, and all of them
 * synchronize on this service so the thread fields change under one lock. Once connected,
 * sendFile, sendNoSyncEnd and sendReceiveEnd write to the ConnectionThread's output stream, and
 * any write failure calls stop. Each send method null-checks connectedThread first and throws if
 * there is no live connection.
 */
package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbenor.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothService {

    // constants that indicate the current connection state
    static final int STATE_NONE = 0;         // we're doing nothing
    static final int STATE_LISTEN = 1;     // listening for incoming connections
    /**
     * ConnectionThread checks for this value before it restarts listening after a lost link.
     */
    static final int STATE_CONNECTED = 3;

    // Member fields
    public final BluetoothAdapter adapter;
    public final Context context;
    public final Handler handler;
    /**
     * At most one of each thread is held at a time; connected, stop and startListening close and
     * null these fields under the service lock.
     */
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    public ConnectionThread connectedThread;
    /**
     * Written only by setState. ConnectionThread reads it inside a block synchronized on this
     * service.
     */
    public int state;

    // Unique UUID
    public static final UUID APP_UUID = UUID.fromString("f92597b0-1c40-11e0-ac64-0800200c9a66");

    // Buffer size
    static final int BUFFER_SIZE = 1024;

    /**
     * Only context is null-checked, so adapter and handler are stored as given. The SyncHandler
     * argument is kept as a plain Handler, and the state starts at STATE_NONE.
     */
    public BluetoothService(Context context, BluetoothAdapter bluetoothAdapter, SyncHandler handler) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "mContext");
        this.context = context;
        this.adapter = bluetoothAdapter;
        this.handler = handler;
        this.state = STATE_NONE;
    }

    /**
     * Takes over an established socket. A device whose name is null or empty gets a what-3 toast
     * message, and the method returns with the state and threads unchanged. Otherwise it closes
     * every existing thread, starts a ConnectionThread on the socket, posts the device name as
     * what 2, and only then sets STATE_CONNECTED.
     */
    public final synchronized void connected(
            BluetoothSocket socket,
            BluetoothDevice device) throws IOException {

        final String deviceName = device.getName();
        if (deviceName == null || deviceName.length() == 0) {
            // This runs on a connection thread, which has no looper for a toast: the handler shows it.
            Message message = handler.obtainMessage(3);
            Bundle text = new Bundle();
            text.putString("toast", this.context.getString(R.string.device_has_no_name));
            message.setData(text);
            handler.sendMessage(message);
            return;
        }

        // Cancel the thread that completed the connection
        if (this.connectThread != null) {
            // Closing its socket is how the connect thread is cancelled. The field is then cleared
            // so later cleanup skips it.
            this.connectThread.socket.close();
            this.connectThread = null;
        }
        // Cancel any thread currently running a connection
        if (this.connectedThread != null) {
            this.connectedThread.close();
            this.connectedThread = null;
        }
        // Cancel the accept thread because we only want to connect to one device
        if (this.acceptThread != null) {
            this.acceptThread.serverSocket.close();
            this.acceptThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        this.connectedThread = new ConnectionThread(this, socket);
        // The thread starts before STATE_CONNECTED is posted, so messages from its read loop can
        // reach the handler ahead of the state message.
        this.connectedThread.start();

        // Send the name of the connected device back to the UI Activity
        Message msg = handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Sends a file as the command "RSF", then its byte count as an int, then the raw bytes; this
     * is the framing ConnectionThread.receiveFile reads. The file is read twice: once to count its
     * bytes, and once to stream them in BUFFER_SIZE chunks.
     */
    public final void sendFile(File file) throws IOException {

        // Take a local copy of the connected thread
        ConnectionThread localConnection = this.connectedThread;
        Intrinsics.checkNotNull(localConnection);

        // Get the buffer length of this file
        int fileSize = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int available;
            // If opening or reading throws, fileSize is reset to 0, so the header then announces
            // an empty file. For example, a 3000-byte file that fails mid-count is sent with size
            // 0.
            while((available = fis.read(buffer)) != -1) {
                fileSize += available;
            }
        } catch (Exception e) {
            fileSize = 0;
        } finally {
            if(fis != null) {
                fis.close();
            }
        }

        // First, send the file size
        DataOutputStream output = localConnection.output;
        try {
            // writeUTF writes a two-byte length followed by modified UTF-8, which readUTF on the
            // receiving side expects.
            output.writeUTF("RSF");
            output.writeInt(fileSize);
        } catch (IOException e) {
            localConnection.service.stop();
            // the caller's failure path takes over; no body follows a lost header
            throw e;
        }

        // Read from the File and send.
        try {
            fis = new FileInputStream(file);

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while((length = fis.read(buffer)) != -1) {
                // connectedThread is read again for every chunk. If stop has cleared it meanwhile,
                // the null check throws and the transfer ends.
                localConnection =  this.connectedThread;
                Intrinsics.checkNotNull(localConnection);

                try {
                    localConnection.output.write(buffer, 0, length);
                } catch (IOException e) {
                    // A failed chunk write stops the whole service and rethrows, so the receiver
                    // has already seen the header and part of the body.
                    localConnection.service.stop();
                    throw e;
                }
            }
        } finally {
            if(fis != null)
                fis.close();
        }
    }

    /**
     * Stores the state and posts it as arg1 of a what-1 message. Because the method is
     * synchronized, the posted states follow the same order as the calls.
     */
    public final synchronized void setState(int state) {
        this.state = state;

        // Give the new state to the Handler so the UI Activity can update
        this.handler.obtainMessage(1, state, -1)
            .sendToTarget();
    }

    /**
     * Closes and clears all three threads, then posts STATE_NONE. An IOException from any close is
     * rethrown unchecked, which skips the remaining closes and the state update.
     */
    public final synchronized void stop() {
        try {
            if (this.connectThread != null) {
                this.connectThread.socket.close();
                this.connectThread = null;
            }
            // Cancel any thread currently running a connection
            if (this.connectedThread != null) {
                this.connectedThread.close();
                this.connectedThread = null;
            }
            // Cancel the accept thread because we only want to connect to one device
            if (this.acceptThread != null) {
                this.acceptThread.serverSocket.close();
                this.acceptThread = null;
            }
            setState(STATE_NONE);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sends the bare "NSE" command with no payload. After a write failure it stops the service and
     * swallows the error, so the caller never sees it.
     */
    public final void sendNoSyncEnd() {
        final ConnectionThread localConnection = this.connectedThread;
        Intrinsics.checkNotNull(localConnection);
        try {
            localConnection.output.writeUTF("NSE");
        } catch (IOException e) {
            localConnection.service.stop();
        }
    }

    /**
     * Works like sendNoSyncEnd, but with the "RSE" command.
     */
    public final void sendReceiveEnd() {
        final ConnectionThread localConnection = this.connectedThread;
        Intrinsics.checkNotNull(localConnection);
        try {
            localConnection.output.writeUTF("RSE");
        } catch (IOException e) {
            localConnection.service.stop();
        }
    }

    // A write failed: closing the connection ends the read loop of ConnectionThread, which reports
    // the loss and listens again.
    public final synchronized void connectionLost() {
        // Unlike stop, this keeps the connectedThread field and leaves the state unchanged; the
        // ConnectionThread catch block decides what happens next.
        try {
            if (this.connectedThread != null) {
                this.connectedThread.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Closes any connect and connected threads, starts an AcceptThread only if none exists, and
     * posts STATE_LISTEN. An accept thread that already exists keeps running.
     */
    public final synchronized void startListening() {
        try {
            // Cancel any thread attempting to make a connection
            if (this.connectThread != null) {
                this.connectThread.socket.close();
                this.connectThread = null;
            }

            // Cancel any thread currently running a connection
            if (this.connectedThread != null) {
                this.connectedThread.close();
                this.connectedThread = null;
            }

            // Start the thread to listen on a BluetoothServerSocket
            if (this.acceptThread == null) {
                AcceptThread localAcceptThread = new AcceptThread(this);
                this.acceptThread = localAcceptThread;
                localAcceptThread.start();
            }
            setState(STATE_LISTEN);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
