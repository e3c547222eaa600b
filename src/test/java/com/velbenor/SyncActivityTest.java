/*
 * Tests the Bluetooth sync screen with the test playing the peer device over Robolectric's shadow
 * sockets. A bonded, named peer is set up before each test; the screen either listens and the peer
 * connects through the shadow server socket, or it connects after a device is picked. talkOver
 * then wires the test to the app's socket streams, and messages are UTF command strings followed
 * by ints, longs and UTF fields. Each read from the app is submitted to peerThread while waitFor
 * keeps the main looper turning, so the app can go on producing the bytes being read.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static com.velbenor.VelbeNorTest.rows;
import static com.velbenor.VelbeNorTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseIntArray;
import android.widget.TextView;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.settings.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The peer device is the test, speaking the sync protocol on the other end of the RFCOMM socket;
 * it reads on its own thread, as a second device would.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    private BluetoothDevice peer;
    private ActivityController<SyncActivity> controller;
    private SyncActivity activity;
    /**
     * Bytes written here arrive on the app's socket input, as if sent by the peer.
     */
    private DataOutputStream toApp;
    /**
     * Reads what the app wrote to its socket output; only used from tasks on peerThread.
     */
    private DataInputStream fromApp;
    /**
     * One thread, so peer reads run strictly in the order submitted; shutdownNow in tearDown
     * interrupts whatever is still running on it.
     */
    private final ExecutorService peerThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        // Grants the runtime permissions the screen needs to advertise, scan and connect over
        // Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The peer is the only bonded device and is named Peer, the name the connected status text
        // shows.
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        shadowOf(adapter).setBondedDevices(Set.of(peer));
    }

    @After
    public void tearDown() {
        // controller is still null when a test failed before start ran.
        if (controller != null) controller.destroy();
        peerThread.shutdownNow();
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(SyncActivity.class, intent).setup();
        activity = controller.get();
    }

    private void talkOver(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        // The shadow socket exposes a feeder for the app's input stream and a sink for its output
        // stream; wrapping them in data streams gives the test the peer's end.
        toApp = new DataOutputStream(shadow.getInputStreamFeeder());
        fromApp = new DataInputStream(shadow.getOutputStreamSink());
    }

    /** This side listens and the peer connects to it. */
    private void acceptPeer() throws Exception {
        // With a null intent the screen starts listening for incoming connections.
        start(null);
        BluetoothService service = activity.bluetoothService;
        // The accept thread's server socket is only there once the service reaches state 1 and the
        // thread exists.
        waitFor(() -> service.state == 1 && service.acceptThread != null);
        ShadowBluetoothServerSocket server = Shadow.extract(service.acceptThread.serverSocket);
        // deviceConnected returns the app-side socket that the pending accept receives; the
        // activity must then report state 2.
        talkOver(server.deviceConnected(peer));
        waitFor(() -> activity.getState() == 2);
    }

    @Test
    public void aPeerWithoutANameIsRefusedAndListeningGoesOn() throws Exception {
        // A peer with a null name is the case the screen refuses.
        shadowOf(peer).setName(null);
        start(null);
        BluetoothService service = activity.bluetoothService;
        waitFor(() -> service.state == 1 && service.acceptThread != null);
        ShadowBluetoothServerSocket server = Shadow.extract(service.acceptThread.serverSocket);
        server.deviceConnected(peer);
        // The refusal is seen as the device_has_no_name toast; afterwards the service must still
        // be in state 1 with no connected thread.
        waitFor(() -> activity.getString(R.string.device_has_no_name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service.state);
        assertEquals(null, service.connectedThread);
    }

    private <T> T read(Callable<T> reading) throws Exception {
        // waitFor idles the main looper until the read finishes, so a read that never completes
        // fails on waitFor's timeout instead of hanging the test.
        Future<T> result = peerThread.submit(reading);
        waitFor(result::isDone);
        // An exception thrown by the read comes back from get wrapped in ExecutionException.
        return result.get();
    }

    private String readCommand() throws Exception {
        return read(fromApp::readUTF);
    }

    /**
     * Inserts a Food category and one item whose date packs year, month and day into one int: 2024
     * << 9 is 1036288, 3 << 5 is 96, plus 15 gives 1036399, the value the import test expects in
     * item_date.
     */
    private static int addItem(int amount, String memo, long created, SparseIntArray tags) {
        int food = CategoryDao.instance.insertCategory("Food");
        return ItemSeriesDao.sInstance.insertItem((2024 << 9) | (3 << 5) | 15, amount, food, memo, -102, tags,
                new SparseIntArray(), created, 0);
    }

    @Test
    public void newSyncFromTheMenuImportsTheItemsThePeerSends() throws Exception {
        // Starting from the main screen gives the sync screen the intent its menu item sends.
        ActivityController<VelbeNor> main = Robolectric.buildActivity(VelbeNor.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_sync);
        start(shadowOf(main.get()).getNextStartedActivity());
        activity.findViewById(R.id.button_select_device).performClick();
        // The device picker is DeviceListActivity, started for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        // The screen is paused, stopped and restarted before the result arrives, as when the
        // picker covers it, and is resumed only after receiving the peer's address under
        // device_address.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("device_address", "00:11:22:33:44:55"));
        controller.resume();
        waitFor(() -> activity.bluetoothService.connectedThread != null && activity.getState() == 2);
        // On this connecting path the socket comes from the connected thread, not from a server
        // socket.
        talkOver(activity.bluetoothService.connectedThread.socket);
        // Once connected, the app's first message is VERCHK followed by the int 1.
        assertEquals("VERCHK", readCommand());
        assertEquals(1, (int) read(fromApp::readInt));

        activity.findViewById(R.id.button_new_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming New sync makes the app send NSS, then NSD with a count of 0 creation times,
        // since it holds no items.
        assertEquals("NSS", readCommand());
        assertEquals("NSD", readCommand());
        assertEquals(0, (int) read(fromApp::readInt));

        // The peer answers with NSI and two items, each as year, month, day, category name,
        // amount, memo, currency name, comma-separated tags, an empty field and the creation time;
        // amount and creation time are both 1000 or 2000.
        toApp.writeUTF("NSI");
        toApp.writeInt(2);
        for (long created : new long[]{1000L, 2000L}) {
            toApp.writeInt(2024);
            toApp.writeInt(3);
            toApp.writeInt(15);
            toApp.writeUTF("Travel");
            toApp.writeInt((int) created);
            toApp.writeUTF("trip");
            toApp.writeUTF("EUR");
            toApp.writeUTF("work,family");
            toApp.writeUTF("");
            toApp.writeLong(created);
        }
        // The import finishes off the main thread, so the row count is polled.
        waitFor(() -> rows("SELECT count(*) FROM items").equals(List.of("2")));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.import_success_1) + 2 + activity.getString(R.string.import_success_2),
                ShadowToast.getTextOfLatestToast());
        // Both items must land in category Travel with currency EUR and item_date 1036399, the
        // packed form of 2024, 3, 15.
        assertEquals(List.of("1000|Travel|EUR|1036399", "2000|Travel|EUR|1036399"), rows(
                "SELECT items.creation_date || '|' || c.name || '|' || u.name || '|' || item_date FROM items"
                        + " JOIN categories c ON c._id = category_id JOIN currencies u ON u._id = currency_id ORDER BY 1"));
        // The tag field work,family is split on commas, and the two items together create only one
        // row per tag name.
        assertEquals(List.of("family", "work"), rows("SELECT name FROM tags ORDER BY name"));
    }

    @Test
    public void peerDatesAreAnsweredWithTheItemsItLacks() throws Exception {
        SparseIntArray tags = new SparseIntArray();
        // The map is keyed by the new tag's id, so every item below carries the tag work.
        tags.put(TagDao.sTagDao.insertTag(0xFF000000, "work"), 1);
        addItem(100, "a", 10L, tags);
        addItem(200, "b", 20L, tags);
        addItem(300, "c", 30L, tags);
        // The peer sends NSD with the two creation times it already holds, 10 and 30, so only the
        // item created at 20 is missing on its side.
        acceptPeer();
        toApp.writeUTF("NSD");
        toApp.writeInt(2);
        toApp.writeLong(10L);
        toApp.writeLong(30L);
        assertEquals("NSI", readCommand());
        // The reply is NSI, a count of 1, then that item's fields in the order the import test
        // writes them: date parts, category, amount, memo, a name, tags, an empty field and the
        // creation time.
        assertEquals("1|2024|3|15|Food|200|b|km|work||20", read(() -> fromApp.readInt() + "|" + fromApp.readInt()
                + "|" + fromApp.readInt() + "|" + fromApp.readInt() + "|" + fromApp.readUTF() + "|" + fromApp.readInt()
                + "|" + fromApp.readUTF() + "|" + fromApp.readUTF() + "|" + fromApp.readUTF() + "|" + fromApp.readUTF()
                + "|" + fromApp.readLong()));
    }

    @Test
    public void restoreSyncSendsTheBackupAndRestoresTheOneReceived() throws Exception {
        addItem(100, "kept", 10L, new SparseIntArray());
        acceptPeer();
        // The read is queued before RSS is sent, so the peer thread is already draining the
        // answer: RSF, a length int, then that many bytes of backup.
        Future<byte[]> backup = peerThread.submit(() -> {
            assertEquals("RSF", fromApp.readUTF());
            byte[] bytes = new byte[fromApp.readInt()];
            fromApp.readFully(bytes);
            return bytes;
        });
        toApp.writeUTF("RSS");
        waitFor(backup::isDone);
        // NSE ends the exchange, after which the activity must be back in state 2.
        toApp.writeUTF("NSE");
        waitFor(() -> activity.getState() == 2);

        // Replaces the table's contents with a different item, so a successful restore shows up as
        // only the memo kept.
        ItemSeriesDao.sInstance.database.delete("items", null, null);
        addItem(200, "gone", 20L, new SparseIntArray());
        activity.findViewById(R.id.button_restore_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("RSS", readCommand());
        // The peer answers the app's RSS with RSF and the bytes it received earlier; the app must
        // finish with NSE, with the table back to the backed-up item and the backup_restored toast
        // shown.
        toApp.writeUTF("RSF");
        toApp.writeInt(backup.get().length);
        toApp.write(backup.get());
        assertEquals("NSE", readCommand());
        assertEquals(List.of("kept"), rows("SELECT memo FROM items"));
        assertEquals(activity.getString(R.string.message_backup_restored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExportThatFailsIsReportedAndNothingSent() throws Exception {
        acceptPeer();
        assertEquals(true, activity.getDatabasePath("data").delete()); // the backup finds no database to copy
        toApp.writeUTF("RSS");
        // With the database file gone, the app answers RSS with RSX instead of RSF and a backup.
        assertEquals("RSX", readCommand());
    }

    @Test
    public void versionMismatchIsAnsweredWithVererr() throws Exception {
        acceptPeer();
        toApp.writeUTF("VERCHK");
        // Any version other than the 1 the app itself sends must be answered with VERERR.
        toApp.writeInt(99);
        assertEquals("VERERR", readCommand());
    }

    @Test
    public void lostConnectionReturnsToListening() throws Exception {
        acceptPeer();
        assertEquals("Connected to Peer", ((TextView) activity.findViewById(R.id.text_status)).getText().toString());
        // Closing the peer's writer ends the app's input stream, which the screen must treat as a
        // lost connection.
        toApp.close();
        BluetoothService service = activity.bluetoothService;
        // After the loss the service must be in state 1 with a new accept thread while the
        // activity reports state 0.
        waitFor(() -> service.state == 1 && activity.getState() == 0 && service.acceptThread != null);
        assertEquals(activity.getString(R.string.sync_not_connected),
                ((TextView) activity.findViewById(R.id.text_status)).getText().toString());
    }
}
