/*
 * Owns one connected Bluetooth socket. Its run loop reads a UTF command, echoes it to the
 * service's Handler as what 4, then reads the payload that command defines and posts it. "RSF"
 * carries a length plus raw bytes, saved to a temp file whose path is posted; "NSD" carries a list
 * of longs, "NSI" a list of SyncItem records, and "VERCHK" a version int. BluetoothService writes
 * to output while this loop reads from input. Any read failure ends the loop, posts a
 * connection-lost toast, and either restarts listening or posts what 11.
 */
package app.settings;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbenor.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionThread extends Thread {
    public final BluetoothSocket socket;    // Socket for the connection with the other device
    public final DataInputStream input;     // Input
    public final DataOutputStream output;   // Output
    public final BluetoothService service;

    public ConnectionThread(BluetoothService service, BluetoothSocket socket) {
        this.service = service;
        this.socket = socket;

        InputStream tempIn = null;
        OutputStream tempOut = null;

        // An IOException is ignored and the Data streams then wrap null, so the first read or
        // write fails instead. A null socket makes the null check throw out of the constructor,
        // since that is not an IOException.
        try {
            Intrinsics.checkNotNull(socket);
            tempIn = socket.getInputStream();
            tempOut = socket.getOutputStream();
        } catch (IOException e) {
            // ignore
        }

        this.input = new DataInputStream(tempIn);
        this.output = new DataOutputStream(tempOut);
    }

    /**
     * Closes the socket first, then both wrappers. An IOException at any step skips the rest and
     * reaches the caller.
     */
    public final void close() throws IOException {
        if(this.socket != null)
            this.socket.close();
        this.input.close();
        this.output.close();
    }

    // Sends one command; a failed write stops the service, as sendNoSyncEnd does.
    public final void writeString(String command) {
        try {
            this.output.writeUTF(command);
        } catch (IOException e) {
            this.service.stop();
        }
    }

    /**
     * Reads the int length sent by sendFile, then copies exactly that many bytes into a new temp
     * file. Each read asks for min(remaining, 1024), so 2500 bytes need at least three reads of
     * 1024, 1024 and 452. A length of 0 or less produces an empty file.
     */
    public final String receiveFile(byte[] buffer) throws IOException {
        DataInputStream input = this.input;

        int fileSize = input.readInt();

        FileOutputStream fos = null;
        try {
            File file = File.createTempFile("velbenor", null);
            fos = new FileOutputStream(file);
            while(fileSize > 0) {
                // read may return fewer bytes than asked, so only len is written and subtracted.
                // At end of stream it returns -1, which makes write throw, and the run loop
                // handles that as a lost connection.
                int len = input.read(buffer, 0, Math.min(fileSize, BluetoothService.BUFFER_SIZE));
                fos.write(buffer, 0, len);
                fileSize -= len;
            }
            String path = file.getAbsolutePath();
            Intrinsics.checkNotNull(path);
            return path;
        } finally {
            if(fos != null) {
                fos.close();
            }
        }

    }

    @Override
    public void run() {
        // One buffer is reused for every file received on this connection.
        byte[] buffer = new byte[BluetoothService.BUFFER_SIZE];

        while (true) {
            try {
                // readUTF blocks until a command arrives. Closing the socket makes it throw, which
                // is how close ends this thread.
                final String command = this.input.readUTF();
                this.service.handler.obtainMessage(4, -1, -1, command)
                        .sendToTarget();

                // File received
                final Message msg;
                if("RSF".equals(command)) {
                    String filename = receiveFile(buffer);

                    msg = this.service.handler.obtainMessage(5, -1, -1, filename);
                }
                else if("NSD".equals(command)) {
                    // Server Items to synchronize
                    int numIds = this.input.readInt();
                    List<Long> result = new ArrayList<>();
                    for(int i = 0; i < numIds; i++) {
                        result.add(this.input.readLong());
                    }
                    msg = this.service.handler.obtainMessage(9, -1, -1, result);
                }
                else if("NSI".equals(command)) {
                    // Record to synchronize

                    int numIds = this.input.readInt();
                    List<SyncItem> result = new ArrayList<>();
                    for(int i = 0; i < numIds; i++) {
                        DataInputStream dis = this.input;
                        // Java evaluates arguments left to right, so the field order must match
                        // the sender: int, int, int, UTF, int, four UTFs, long.
                        result.add(new SyncItem(dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF(),
                                dis.readInt(), dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF(),
                                dis.readLong()));
                    }
                    msg = this.service.handler.obtainMessage(10, -1, -1, result);
                }
                else if("VERCHK".equals(command)) {
                    int schemaVersion = this.input.readInt();
                    msg = this.service.handler.obtainMessage(7, schemaVersion, -1);
                }
                else if("VERERR".equals(command)) {
                    msg = this.service.handler.obtainMessage(8);
                }
                else {
                    // Other commands read no payload and post nothing beyond the what-4 echo.
                    // "RSE" and "NSE", for example, are only echoed.
                    continue;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                // Send a failure message back to the Activity
                BluetoothService service = this.service;
                Handler mHandler = service.handler;
                Message msg = mHandler.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast",
                        service.context.getString(R.string.device_connection_was_lost));
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                BluetoothService service2 = this.service;
                // Locking the service keeps the state and thread fields from changing between the
                // check and startListening. After stop, the state is STATE_NONE, so what 11 is
                // posted instead of listening again.
                synchronized (service2) {
                    // Restart the service to listen again
                    if ((service2.state == BluetoothService.STATE_CONNECTED)
                            && service2.adapter.isEnabled()) {
                        service2.startListening();
                    } else {
                        service2.handler.obtainMessage(11).sendToTarget();
                    }
                }
                break;
            }
        }
    }
}
