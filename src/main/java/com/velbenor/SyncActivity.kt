/*
 * Drives a Bluetooth backup sync screen between two devices. The user picks or advertises a
 * device, then starts a restore or a new sync through confirmation dialogs, and short text
 * commands from the peer reach handleSyncMessage. That method exports a backup archive, shows or
 * dismisses the blocking progress dialog and moves the screen's state. restoreData takes an
 * archive path, unpacks and restores it, then calls sendNoSyncEnd on the service. The state set by
 * setSyncState decides which buttons are enabled, and handleSyncMessage, restoreData, checkVersion
 * and onResume are synchronized on the activity, so they never run at the same time.
 */
package com.velbenor

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import app.settings.BaseActivity
import app.settings.BluetoothService
import app.settings.DialogClickListener2
import app.settings.IntentContracts
import app.settings.SyncActivityResultCallback
import app.settings.SyncHandler
import export.BackupArchive
import java.io.File
import java.io.IOException

@SuppressLint("StaticFieldLeak")
class SyncActivity : BaseActivity(), View.OnClickListener {

    lateinit var connectionStatus: TextView
    private lateinit var mSelectDeviceButton: View
    private lateinit var mMakeDiscoverableButton: View
    private lateinit var mRestoreSyncButton: View
    private lateinit var mNewSyncButton: View
    private lateinit var mRequestConnectDevice: ActivityResultLauncher<Any?>
    /**
     * Changed only by onCreate and setSyncState. The values used here are 0 (device selection
     * allowed), 2 (sync actions allowed), 3 (set by exportData) and 4 (set on NSS), and the last
     * two enable no button.
     */
    var state = 0
        private set
    /**
     * Null until onCreate reads it; if the system has no adapter the activity finishes, so later
     * code dereferences it with !!.
     */
    @JvmField var bluetoothAdapter: BluetoothAdapter? = null
    lateinit var progressDialog: ProgressDialog
        private set
    /**
     * Null until a service is created; resetConnection replaces it, and onResume, onStart and
     * onDestroy check for null before using it.
     */
    @JvmField var bluetoothService: BluetoothService? = null
    private var message: String? = null
    var connectedDeviceName: String? = null

    /**
     * Only the positive button acts, passing code 6 and this fragment to DialogClickListener2;
     * cancel just closes the dialog.
     */
    class NewSyncDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(activity)
                .setTitle(R.string.restore_or_new_sync)
                .setMessage(R.string.message_confirm_dialog4)
                .setPositiveButton(android.R.string.yes, DialogClickListener2(6, this))
                .setNegativeButton(android.R.string.cancel, null).create()
        }
    }

    /**
     * Same shape as NewSyncDialog, but its positive button passes code 7 to DialogClickListener2.
     */
    class RestoreSyncDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(activity)
                .setTitle(R.string.restore_or_new_sync)
                .setMessage(R.string.message_confirm_dialog3)
                .setPositiveButton(android.R.string.ok, DialogClickListener2(7, this))
                .setNegativeButton(android.R.string.cancel, null).create()
        }
    }

    /**
     * Sends this device's data to the peer. It sets state 3, shows the progress dialog, writes a
     * backup archive to a temp file and hands the file to the service. Any exception while
     * creating or writing the archive, including a result other than backup_successful turned into
     * an IOException, lands in the catch, which sends RSX instead. After a send attempt the temp
     * file is deleted whether the send succeeded or not.
     */
    fun exportData() {
        setSyncState(3)
        progressDialog.show()
        var tempFile: File? = null
        try {
            val file = File.createTempFile("velbenor-sync", null)
            tempFile = file
            if (BackupArchive.write(this, file, null) != R.string.backup_successful) throw IOException()
        } catch (e: Exception) {
            bluetoothService!!.connectedThread!!.writeString("RSX")
            progressDialog.dismiss()
            // the peer was told of the failure, so the partial file is not sent
            tempFile?.delete()
            tempFile = null
        }
        // tempFile is still non-null only when the archive was written successfully.
        if (tempFile != null) {
            try {
                bluetoothService!!.sendFile(tempFile)
            } catch (e: Exception) {
                // A failed send drops the connection and starts listening again, so a new
                // connection can be accepted.
                bluetoothService!!.stop()
                bluetoothService!!.startListening()
            }
            if (!tempFile.delete()) {
                Log.w("velbenor", "Unable to delete $tempFile")
            }
        }
    }

    /**
     * The argument is used as a file path, and that file is deleted in the finally block whatever
     * the outcome. When restoreDatabase reports that a restore is still needed, restorePreferences
     * is run on the second temp file.
     */
    @Synchronized
    fun restoreData(path: String) {
        var message = R.string.message_backup_restored
        var backupFile: File? = null
        var tempFileA: File? = null
        var tempFileB: File? = null
        try {
            val file = File(path)
            backupFile = file
            val file2 = File.createTempFile("velbenor", null)
            tempFileA = file2
            val file3 = File.createTempFile("velbenor", null)
            tempFileB = file3
            // tempFileA later feeds restoreDatabase and tempFileB feeds restorePreferences; a
            // false result skips both restore steps.
            if (!BackupArchive.unpack(backupFile, null, tempFileA, file3)) {
                message = R.string.message_backup_corrupted
            } else {
                message = BackupArchive.restoreDatabase(this, tempFileA)
                // restoreDatabase's result doubles as a flag: only message_restore_needed leads on
                // to the preferences step, whose result then becomes the toast.
                if (message == R.string.message_restore_needed) {
                    message = BackupArchive.restorePreferences(this, tempFileB)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            message = R.string.restore_failed
        } finally {
            // Each reference is null only if its creation failed before assignment, so just the
            // files that exist are deleted; a failed deletion is logged and otherwise ignored.
            if (backupFile != null && !backupFile.delete()) {
                Log.w("velbenor", "Unable to delete $backupFile")
            }
            if (tempFileA != null && !tempFileA.delete()) {
                Log.w("velbenor", "Unable to delete $tempFileA")
            }
            if (tempFileB != null && !tempFileB.delete()) {
                Log.w("velbenor", "Unable to delete $tempFileB")
            }
            // This runs on every path, so the peer gets the end notice and the buttons return to
            // state 2 even after a corrupted or failed restore.
            bluetoothService!!.sendNoSyncEnd()
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            setSyncState(2)
        }
    }

    /**
     * Matches the exact, case-sensitive command and ignores unknown strings. RSS runs exportData;
     * RSE, RSX, NSX and NSE each return to state 2. NSS enters state 4 with the progress dialog
     * showing until NSE or NSX dismisses it, and NSX also replies with sendReceiveEnd.
     */
    @Synchronized
    fun handleSyncMessage(message: String) {
        if ("RSS" == message) {
            exportData()
        } else if ("RSE" == message) {
            setSyncState(2)
            progressDialog.dismiss()
            Toast.makeText(this, R.string.message_restore_needed, Toast.LENGTH_LONG).show()
        } else if ("RSX" == message) {
            Toast.makeText(this, R.string.message_file_export_error, Toast.LENGTH_LONG).show()
            setSyncState(2)
        } else if ("NSS" == message) {
            setSyncState(4)
            progressDialog.show()
        } else if ("NSX" == message) {
            Toast.makeText(this, R.string.message_file_import_error, Toast.LENGTH_LONG).show()
            setSyncState(2)
            bluetoothService!!.sendReceiveEnd()
            progressDialog.dismiss()
        } else if ("NSE" == message) {
            setSyncState(2)
            progressDialog.dismiss()
        }
    }

    /**
     * Compares the installed versionCode of com.velbenor with the peer's number and writes VERERR
     * back on a mismatch; equal versions send no reply. getPackageInfo throws
     * NameNotFoundException if that package is not installed.
     */
    @Synchronized
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkVersion(peerVersion: Int) {
        val packageInfo = packageManager.getPackageInfo("com.velbenor", 0)
        if (packageInfo.versionCode != peerVersion) {
            bluetoothService!!.connectedThread!!.writeString("VERERR")
        }
    }

    /**
     * Needs the views from onCreate. Example: setSyncState(2) enables only the restore and
     * new-sync buttons, while setSyncState(3) or setSyncState(4) disables all four, so no new
     * action can start during a transfer.
     */
    fun setSyncState(newState: Int) {
        state = newState
        mSelectDeviceButton.isEnabled = state == 0
        mMakeDiscoverableButton.isEnabled = state == 0
        mRestoreSyncButton.isEnabled = state == 2
        mNewSyncButton.isEnabled = state == 2
    }

    /**
     * Stops any existing service and builds a new one whose SyncHandler uses the calling thread's
     * Looper. It must be called on a thread that has a Looper, and only after onCreate found an
     * adapter.
     */
    fun resetConnection() {
        bluetoothService?.stop()
        bluetoothService = BluetoothService(this, bluetoothAdapter!!, SyncHandler(this, Looper.myLooper()!!, 0))
        bluetoothService!!.startListening()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_new_sync -> {
                val dialog = NewSyncDialog()
                syncDialog = dialog
                dialog.show(supportFragmentManager, "confirmNewSyncDialog")
            }
            R.id.button_restore_sync -> {
                val dialog = RestoreSyncDialog()
                promptDialog = dialog
                dialog.show(supportFragmentManager, "confirmRestoreSyncDialog")
            }
            R.id.button_select_device -> mRequestConnectDevice.launch(Intent(this, DeviceListActivity::class.java))
            // Asks for discoverability only when the scan mode is not 23; the request asks for 300
            // seconds.
            R.id.button_make_discoverable -> if (bluetoothAdapter!!.scanMode != 23) {
                startActivity(
                    Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE")
                        .putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 300)
                )
            }
        }
    }

    var syncDialog: DialogFragment? = null
    var promptDialog: DialogFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync)
        state = 0
        val systemService = getSystemService("bluetooth") as BluetoothManager?
        bluetoothAdapter = systemService?.adapter
        // Without an adapter the activity closes at once and skips the rest of its setup.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.message_bluetooth_not_available, Toast.LENGTH_LONG)
                .show()
            finish()
            return
        }
        // Not cancelable and indeterminate, so only code dismisses it: handleSyncMessage or
        // exportData's failure path.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getText(R.string.message_communicating_with_device))
        progressDialog.setProgressStyle(0)
        progressDialog.setCancelable(false)
        progressDialog.setIndeterminate(true)
        connectionStatus = findViewById<View>(R.id.text_status) as TextView
        mSelectDeviceButton = findViewById(R.id.button_select_device)
        mSelectDeviceButton.setOnClickListener(this)
        mMakeDiscoverableButton = findViewById(R.id.button_make_discoverable)
        mMakeDiscoverableButton.setOnClickListener(this)
        mRestoreSyncButton = findViewById(R.id.button_restore_sync)
        mRestoreSyncButton.setOnClickListener(this)
        mNewSyncButton = findViewById(R.id.button_new_sync)
        mNewSyncButton.setOnClickListener(this)
        // Used by the select-device button; the device list's result goes to
        // SyncActivityResultCallback with code 0.
        mRequestConnectDevice = registerForActivityResult(
            IntentContracts(7),
            SyncActivityResultCallback(this, 0)
        )
    }

    @Synchronized
    public override fun onResume() {
        super.onResume()
        val service = bluetoothService
        // Restarts listening only for an existing service in state 0; a service in any other state
        // is left alone.
        if (service != null && service.state == 0) {
            service.startListening()
        }
    }

    public override fun onStart() {
        super.onStart()
        // Asked once: a later start must not reset the connection being made or held.
        if (bluetoothService != null) return
        // API 31 and later request the three runtime Bluetooth permissions, while older versions
        // ask the user to turn Bluetooth on. Each result goes to SyncActivityResultCallback with
        // its own code.
        if (Build.VERSION.SDK_INT >= 31) {
            registerForActivityResult(IntentContracts(6), SyncActivityResultCallback(this, 1)).launch(arrayOf("android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"))
        } else {
            registerForActivityResult(IntentContracts(7), SyncActivityResultCallback(this, 2)).launch(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Stops the service so its connection does not outlive the activity.
        bluetoothService?.stop()
    }

    companion object {
        /**
         * The same value onCreate gives state, the one in which device selection is enabled.
         */
        const val STATE_IDLE = 0
    }
}
