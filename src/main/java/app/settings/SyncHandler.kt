/*
 * Routes messages arriving on a looper to one of three handlers, chosen by the mode that is fixed
 * at construction. Each handler casts target to the type it expects, so a target of the wrong type
 * throws ClassCastException only when the first message is handled. In the sync-screen handler,
 * what selects the event: connection changes come in arg1, the device name and toast text in the
 * data bundle, and payloads and item lists in obj. The no-argument constructor binds to the
 * calling thread's looper and uses dialog mode with a null target, so target has to be set before
 * button messages arrive.
 */
package app.settings

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceFragmentCompat
import com.velbenor.R
import com.velbenor.SyncActivity
import app.settings.SyncItem
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Handler whose [mode] picks the target: 0 the sync screen, 1 a preference fragment,
 * anything else dialog button clicks for a dialog held through a weak reference.
 */
internal class SyncHandler : Handler {
    val mode: Int
    var target: Any? = null

    constructor() {
        mode = 2
    }

    /**
     * The looper is asserted non-null, so passing null throws before the handler is built.
     */
    constructor(target: Any?, looper: Looper?, mode: Int) : super(looper!!) {
        this.target = target
        this.mode = mode
    }

    override fun handleMessage(msg: Message) {
        when (mode) {
            0 -> handleSyncActivity(msg)
            1 -> handleDefaultFragment(msg)
            else -> handleDialogButton(msg)
        }
    }

    private fun handleSyncActivity(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            1 -> when (msg.arg1) {
                // States 0 and 1 both reset the screen to not connected with sync state 0. They
                // close any open sync, prompt or progress dialog, and they null the two nullable
                // dialog fields so later checks see them gone.
                0, 1 -> {
                    val activity = target as SyncActivity
                    activity.connectionStatus.setText(R.string.sync_not_connected)
                    activity.setSyncState(0)
                    activity.setProgressBarIndeterminateVisibility(false)
                    val syncDialog = activity.syncDialog
                    if (syncDialog != null) {
                        syncDialog.dismiss()
                        activity.syncDialog = null
                    }
                    val promptDialog = activity.promptDialog
                    if (promptDialog != null) {
                        promptDialog.dismiss()
                        activity.promptDialog = null
                    }
                    if (activity.progressDialog.isShowing) {
                        activity.progressDialog.dismiss()
                    }
                }
                2 -> (target as SyncActivity).connectionStatus.setText(R.string.sync_connecting)
                3 -> {
                    val activity = target as SyncActivity
                    activity.connectionStatus.setText(R.string.sync_connected_to)
                    activity.connectionStatus.append(activity.connectedDeviceName)
                    // Only when the activity's state is 1 does this side write the VERCHK marker
                    // followed by the version code.
                    if (activity.state == 1) {
                        // the connecting side announces its version code first
                        val service = activity.bluetoothService!!
                        val versionCode = activity.applicationContext.packageManager
                                .getPackageInfo("com.velbenor", 0).versionCode
                        val connection = service.connectedThread!!
                        val out = connection.output
                        try {
                            out.writeUTF("VERCHK")
                            out.writeInt(versionCode)
                        } catch (e: IOException) {
                            // A failed write stops the whole service instead of leaving a
                            // half-open link.
                            connection.service.stop()
                        }
                    }
                    // Sync state 2 is set whether the version write happened, was skipped or
                    // failed.
                    activity.setSyncState(2)
                }
            }
            2 -> (target as SyncActivity).connectedDeviceName = msg.data.getString("deviceName")
            3 -> Toast.makeText((target as SyncActivity).applicationContext,
                    msg.data.getString("toast"), Toast.LENGTH_SHORT).show()
            4 -> (target as SyncActivity).handleSyncMessage(msg.obj as String)
            5 -> (target as SyncActivity).restoreData(msg.obj as String)
            7 -> (target as SyncActivity).checkVersion(msg.arg1)
            8 -> {
                val activity = target as SyncActivity
                // Stop and restart run while holding the activity's monitor, so other code that
                // synchronizes on the activity never sees the service between the two calls.
                synchronized(activity) {
                    Toast.makeText(activity, R.string.sync_restarting, Toast.LENGTH_LONG).show()
                    activity.bluetoothService!!.stop()
                    activity.bluetoothService!!.startListening()
                }
            }
            // Message 9 starts a task in mode 0 on a list of ids, and message 10 starts one in
            // mode 1 on SyncItem objects. Both casts are unchecked, so a wrong element type only
            // fails when an element is read.
            9 -> {
                val activity = target as SyncActivity
                @Suppress("UNCHECKED_CAST")
                val list = msg.obj as List<Long?>
                SyncTask(activity, 0).execute(list)
            }
            10 -> {
                val activity = target as SyncActivity
                @Suppress("UNCHECKED_CAST")
                val list = msg.obj as List<SyncItem?>
                SyncTask(activity, 1).execute(list)
            }
            11 -> (target as SyncActivity).finish()
        }
    }

    private fun handleDialogButton(msg: Message) {
        when (msg.what) {
            // The listener comes in obj and the dialog through the weak reference in target. If
            // that dialog has already been collected, onClick receives null.
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE ->
                (msg.obj as DialogInterface.OnClickListener)
                        .onClick((target as WeakReference<*>).get() as DialogInterface?, msg.what)
            // The button constants are -1, -2 and -3, so what 1 never collides with them; it
            // dismisses the dialog carried in obj.
            1 -> (msg.obj as DialogInterface).dismiss()
        }
    }

    private fun handleDefaultFragment(msg: Message) {
        when (msg.what) {
            1 -> {
                val preferenceFragment = (target as PreferenceFragmentCompat)
                val preferenceScreen: PreferenceScreen? = preferenceFragment.preferenceManager.preferenceScreen
                // When no preference screen is set yet, nothing is rebuilt.
                if (preferenceScreen != null) {
                    // A new adapter is set on the list before onAttached is called on the screen,
                    // so the list is built from the current screen's preferences.
                    preferenceFragment.listView.adapter = PreferenceGroupAdapter(preferenceScreen)
                    preferenceScreen.onAttached()
                }
            }
        }
    }
}
