/*
 * Runs the settings screen: it inflates preferences from XML, keeps each summary line in step with
 * stored values, and opens single-choice dialogs whose picks return through fragment result
 * listeners registered under the same tag as the dialog. onCreatePreferences wires the click
 * handlers and creates the billing client. onStart refreshes the summaries and registers the
 * change listener, which onStop removes again. A "donation" tap binds to the billing service if
 * needed, then queryProductDetails requests the three in-app products, and consumePurchases
 * consumes each purchase that comes back. onDestroy tears the billing connection down and leaves
 * the client closed, and every preference change is reported to BackupManager.
 */
package app.settings

import android.app.AlertDialog
import android.app.Dialog
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.android.billingclient.api.Purchase
import com.velbenor.DeveloperOptionsSettingsActivity
import com.velbenor.R
import com.velbenor.SettingsActivity
import app.billing.BillingCallbacksTarget
import app.billing.BillingClient
import app.billing.BillingConsumeParams
import app.billing.BillingQueryParams
import Y.f_2 as BillingResult
import Y.s_2 as BillingResults
import Y.u_2 as BillingResponseCode
import app.billing.BillingServiceConnection
import app.billing.BillingSkuDetailsParams
import app.billing.BillingStateListener
import app.billing.ConsumeTimeout
import app.billing.PurchasesUpdateListener
import app.billing.QueryTask
import app.config.BillingClientConfig
import app.core.QueryTimeout
import app.format.DateOrder
import app.format.PrefsReader
import app.format.SubtotalPeriod
import app.database.CurrencyRegistry
import app.text.formatSampleDate
import com.google.android.gms.internal.play_billing.o_2
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashSet
import java.util.Locale

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, BillingStateListener, PurchasesUpdateListener {

    companion object {
        /**
         * The products requested together in queryProductDetails. Each is built with type "inapp",
         * so the same-type check there holds for this list.
         */
        private val productIds: List<String> = listOf("basic_donation", "donation_level2", "donation_level3")
    }

    /**
     * Set in onCreatePreferences and released in onDestroy. Because it is lateinit, any use before
     * onCreatePreferences throws.
     */
    lateinit var mBillingClient: BillingClient

    /**
     * Loaded in both onCreatePreferences and onStart from the default shared preferences, so the
     * summary updates in onStart always read a current instance.
     */
    lateinit var mPref: SharedPreferences
    /**
     * Counts taps on "about". It is not saved, so it starts again at zero whenever the fragment is
     * recreated. Only the exact values 3 and 7 trigger anything.
     */
    private var developerTapCount = 0

    /**
     * Ends the billing connection: releases the connection's helpers, detaches the listener,
     * unbinds, and stops the executor. The finally block sets state 3 even if a step throws, so a
     * later "donation" tap on this client takes the closed branch instead of reconnecting.
     */
    override fun onDestroy() {
        super.onDestroy()

        mBillingClient.setState(BillingResults.create(12))
        try {
            mBillingClient.serviceConnection?.run {
                releasable.release(context)
                other.release(context)
            }
            mBillingClient.connectionListener?.run {
                // Clears the target and sets the released flag under the listener's own lock, so a
                // callback that takes the same lock sees both changes together.
                synchronized(lock) {
                    target = null
                    released = true
                }
            }
            // Unbinding happens only when a listener exists and a service was connected. Clearing
            // the listener afterwards stops a second teardown from unbinding again.
            if (mBillingClient.connectionListener != null && mBillingClient.service != null) {
                o_2.d("BillingClient", "Unbinding from service.")
                mBillingClient.context.unbindService(mBillingClient.connectionListener!!)
                mBillingClient.connectionListener = null
            }
            mBillingClient.service = null
            // shutdownNow interrupts queued and running billing tasks. Clearing the field means
            // the executor is not reused.
            mBillingClient.executor?.run {
                shutdownNow()
                mBillingClient.executor = null
            }
        } catch (e: Exception) {
            o_2.f("BillingClient", "There was an exception while ending connection!", e)
        } finally {
            // 3: closed
            mBillingClient.state = 3
        }
    }

    override fun onStop() {
        super.onStop()

        // Pairs with the registration in onStart, so changes made while the screen is stopped
        // neither rewrite summaries nor restart the activity.
        preferenceScreen.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onStart() {
        super.onStart()

        mPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // These reads use mPref, which is why it is reloaded just above before the summaries are
        // refreshed.
        updateDateFormatSummary()
        updateFontSizeSummary()
        updateOrderSummary()

        preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Dispatches by preference key. The dialog branches store the current value as the checkedItem
     * index and register a SettingsChoiceListener under the dialog's tag, with a number from 0 to
     * 4 that differs per key. Returning true marks the click as handled; the other branches return
     * false.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "dateFormat" -> {
                val dialog = ChoiceDialogFragment()
                val arguments = Bundle()

                // The current year is used so the sample dates in the list look real.
                val year = GregorianCalendar()[Calendar.YEAR]
                arguments.putString("key", "dateFormat")
                arguments.putInt("title", R.string.dateFormat)

                // Choices are grouped by order first, then by separator: every MDY sample, then
                // every DMY sample, then every YMD sample. The checkedItem formula below depends
                // on this layout.
                val choices = buildList {
                    for (separator in PrefsReader.SEPARATORS) {
                        add("12$separator" + "31$separator$year")
                    }
                    for (separator in PrefsReader.SEPARATORS) {
                        add("31$separator" + "12$separator$year")
                    }
                    for (separator in PrefsReader.SEPARATORS) {
                        add(formatSampleDate(separator, year))
                    }
                }

                arguments.putStringArray("choiceItems", choices.toTypedArray())

                // A stored separator that is not in SEPARATORS falls back to the first entry.
                var so = PrefsReader.SEPARATORS.indexOf(PrefsReader.getDateSeparator(mPref))
                if (so == -1) {
                    so = 0
                }
                var od = 0
                when (PrefsReader.getDateOrder(mPref)) {
                    DateOrder.MDY -> od = 0
                    DateOrder.DMY -> od = 1
                    DateOrder.YMD -> od = 2
                }
                // The index is the separator position plus the order group times the number of
                // separators. For example, with three separators, DMY (group 1) and the second
                // separator (position 1) give 1 + 1 × 3 = 4.
                arguments.putInt("checkedItem", so + od * PrefsReader.SEPARATORS.size)

                dialog.arguments = arguments

                val tag = "dateFormat"
                dialog.show(parentFragmentManager, tag)
                // The pick is delivered to the listener by tag, so the tag must stay equal to the
                // one passed to show.
                setFragmentResultListener(tag, SettingsChoiceListener(this, 1))
                return false
            }
            "order" -> {
                val items = requireContext().resources.getStringArray(R.array.orders)
                val dialog = ChoiceDialogFragment()
                val arguments = Bundle()

                arguments.putString("key", "order")
                arguments.putInt("title", R.string.order)
                arguments.putStringArray("choiceItems", items)
                // Position 0 means ascending and 1 descending; the entries of R.array.orders must
                // be in that order.
                arguments.putInt("checkedItem", if (PrefsReader.getSortOrder(mPref).isAscending()) 0 else 1)

                dialog.arguments = arguments

                val tag = "order"
                dialog.show(parentFragmentManager, tag)
                setFragmentResultListener(tag, SettingsChoiceListener(this, 3))
                return false
            }
            "subtotal" -> {
                val items = requireContext().resources.getStringArray(R.array.subtotals)
                val dialog = ChoiceDialogFragment()
                val arguments = Bundle()

                arguments.putString("key", "subtotal")
                arguments.putInt("title", R.string.subtotal)
                arguments.putStringArray("choiceItems", items)
                // These positions must follow the order of the subtotals array and of
                // SettingsChoiceListener: all, month, week, day.
                arguments.putInt("checkedItem", when (PrefsReader.getSubtotalPeriod(mPref)) {
                    SubtotalPeriod.ALL -> 0
                    SubtotalPeriod.MONTH -> 1
                    SubtotalPeriod.WEEK -> 2
                    SubtotalPeriod.DAY -> 3
                })

                dialog.arguments = arguments

                val tag = "subtotal"
                dialog.show(parentFragmentManager, tag)
                setFragmentResultListener(tag, SettingsChoiceListener(this, 4))
                return false
            }
            "fontSize" -> {
                val items = requireContext().resources.getStringArray(R.array.fontSizes)
                val dialog = ChoiceDialogFragment()
                val arguments = Bundle()

                arguments.putString("key", "fontSize")
                arguments.putInt("title", R.string.fontSize)

                arguments.putStringArray("choiceItems", items)
                // Position 0 means small and 1 means large; the entries of R.array.fontSizes must
                // be in that order.
                arguments.putInt("checkedItem", if (PrefsReader.getFontSize(mPref).isLarge()) 1 else 0)

                dialog.arguments = arguments

                val tag = "fontSize"
                dialog.show(parentFragmentManager, tag)
                setFragmentResultListener(tag, SettingsChoiceListener(this, 2))
                return false
            }
            "about" -> {
                developerTapCount++

                if (developerTapCount == 3) {
                    Toast.makeText(requireActivity(), R.string.tapThreeMoreTimes, Toast.LENGTH_SHORT).show()
                } else if (developerTapCount == 7) {
                    // On the seventh tap the entry is added at once, and the stored flag below
                    // makes onCreatePreferences add it again on later visits.
                    addDeveloperOptionsItem()

                    val item = findPreference<Preference>("about")!!
                    // Removing the listener stops further taps from counting. After a recreation,
                    // onCreatePreferences also skips the listener because the flag is stored.
                    item.onPreferenceClickListener = null

                    mPref.edit().putBoolean("developerOptions", true).apply()

                    Toast.makeText(requireActivity(), R.string.developerModeEnabled, Toast.LENGTH_SHORT).show()
                }

                return true
            }
            "developerOptions" -> {
                startActivity(Intent(activity, DeveloperOptionsSettingsActivity::class.java))
                return true
            }
            "weekStarting" -> {
                // The weekdays array has an empty element at index 0 because Calendar.SUNDAY is 1.
                // Copying from index 1 leaves seven names starting with Sunday.
                val spw = DateFormatSymbols.getInstance().weekdays
                val items = java.util.Arrays.copyOfRange(spw, 1, spw.size)
                val dialog = ChoiceDialogFragment()
                val arguments = Bundle()

                arguments.putString("key", "weekStarting")
                arguments.putInt("title", R.string.weekStarting)
                arguments.putStringArray("choiceItems", items)
                // The stored week start is used directly as an index into the seven names, so it
                // must lie between 0 and 6.
                arguments.putInt("checkedItem", PrefsReader.getWeekStart(mPref))
                dialog.arguments = arguments
                val tag = "weekStarting"

                dialog.show(parentFragmentManager, tag)
                setFragmentResultListener(tag, SettingsChoiceListener(this, 0))

                return false
            }
            "memoHint" -> {
                val tag = "memoHint"
                val dialog = MemoHintDialogFragment()

                dialog.show(parentFragmentManager, tag)
                return false
            }
            "donation" -> {
                when {
                    // A ready client goes straight to the product query. Otherwise the branch is
                    // chosen by the client's state.
                    mBillingClient.isReady -> {
                        queryProductDetails()
                    }
                    mBillingClient.isReady -> {
                        o_2.d("BillingClient", "Service connection is valid. No need to re-initialize.")
                        mBillingClient.setState(BillingResults.create(6))
                        handleBillingResult(BillingResponseCode.OK)
                    }
                    // 1: connecting
                    mBillingClient.state == 1 -> {
                        o_2.e("BillingClient", "Client is already in the process of connecting to billing service.")
                        mBillingClient.dispatch(BillingResults.create(37, 6, BillingResponseCode.SERVICE_TIMEOUT_RESULT))
                        handleBillingResult(BillingResponseCode.SERVICE_TIMEOUT_RESULT)
                    }
                    // 3: closed
                    mBillingClient.state == 3 -> {
                        o_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
                        mBillingClient.dispatch(BillingResults.create(38, 6, BillingResponseCode.SERVICE_DISCONNECTED_RESULT))
                        handleBillingResult(BillingResponseCode.SERVICE_DISCONNECTED_RESULT)
                    }
                    else -> {
                        // State 1 is set before binding, so a second tap during setup takes the
                        // connecting branch.
                        mBillingClient.state = 1
                        o_2.d("BillingClient", "Starting in-app billing setup.")
                        // This fragment is passed in as the state listener. After a successful
                        // bind, results arrive later through this connection, presumably via
                        // handleBillingResult.
                        mBillingClient.connectionListener = BillingServiceConnection(mBillingClient, this)

                        val service = Intent("com.android.vending.billing.InAppBillingService.BIND")
                        service.setPackage("com.android.vending")
                        // Only the first service that resolves is considered, and only if it
                        // belongs to com.android.vending and has a class name. Each failed check
                        // gives its own error code.
                        val resolveInfos = mBillingClient.context.packageManager.queryIntentServices(service, 0)
                        val errorCode = if (!resolveInfos.isNullOrEmpty()) {
                            val serviceInfo = resolveInfos[0].serviceInfo
                            if (serviceInfo != null) {
                                val packageName = serviceInfo.packageName
                                val className = serviceInfo.name
                                if ("com.android.vending" == packageName && className != null) {
                                    val component = ComponentName(packageName, className)
                                    val intent2 = Intent(service)
                                    intent2.component = component
                                    intent2.putExtra("playBillingLibraryVersion", mBillingClient.billingLibraryVersion)
                                    // A successful bind returns at once. Falling through means the
                                    // bind was refused.
                                    if (mBillingClient.context.bindService(intent2, mBillingClient.connectionListener!!, Context.BIND_AUTO_CREATE)) {
                                        o_2.d("BillingClient", "Service was bonded successfully.")
                                        return false
                                    }
                                    o_2.e("BillingClient", "Connection to Billing service is blocked.")
                                    39
                                } else {
                                    o_2.e("BillingClient", "The device doesn't have valid Play Store.")
                                    40
                                }
                            } else {
                                1
                            }
                        } else {
                            41
                        }
                        // 0: disconnected
                        mBillingClient.state = 0
                        o_2.d("BillingClient", "Billing service unavailable on device.")
                        mBillingClient.dispatch(BillingResults.create(errorCode, 6, BillingResponseCode.SERVICE_UNAVAILABLE_RESULT))
                        // Because the code is not OK, handleBillingResult hands it to DeferredTask
                        // on the UI thread.
                        handleBillingResult(BillingResponseCode.SERVICE_UNAVAILABLE_RESULT)
                    }
                }
                return false
            }
            "credit" -> {
                val tag = "credit"
                val dialog = CreditDialogFragment()

                dialog.show(parentFragmentManager, tag)
                return false
            }
            "eula" -> {
                val tag = "eula"
                val dialog = EulaDialogFragment()

                dialog.show(parentFragmentManager, tag)
                return false
            }
            "theme" -> {
                mPref.edit().putBoolean("theme", !mPref.getBoolean("theme", false)).apply()

                val activity = this.activity as SettingsActivity

                activity.finish()
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtra("isThemeOrLanguageChanged", true)
                activity.startActivity(intent)

                return false
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Shows the EULA layout in an alert whose only button, OK, just dismisses it.
     */
    class EulaDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val textView = requireActivity().layoutInflater.inflate(R.layout.credit, null).findViewById<TextView>(android.R.id.text1)
            textView.setText(R.string.credit)
            val dialog = AlertDialog.Builder(requireContext())
            dialog.setTitle(R.string.eula)
            dialog.setView(R.layout.eula)
            dialog.setPositiveButton(android.R.string.ok, null)
            val result = dialog.create()
            return result
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Preferences are inflated first, because every findPreference call below relies on the
        // keys from R.xml.settings.
        setPreferencesFromResource(R.xml.settings, rootKey)

        val context = requireContext()

        mPref = PreferenceManager.getDefaultSharedPreferences(context)

        val developerOptions = mPref.getBoolean("developerOptions", false)

        val about: Preference = findPreference("about")!!

        if (!developerOptions) {
            // The tap counter is wired only while developer options are off, so once they are on,
            // taps on "about" do nothing.
            about.onPreferenceClickListener = this
        }

        // Shows the version name of the installed package. getPackageInfo throws
        // NameNotFoundException if that package name is not found.
        about.setSummary(requireActivity().packageManager.getPackageInfo("com.velbenor", 0).versionName)

        // When the default language is already English, the English override would change nothing,
        // so it is disabled.
        if ("en" == Locale.getDefault().language) {
            val item: Preference = findPreference("englishOverride")!!
            item.isEnabled = false
        }

        if (developerOptions) {
            addDeveloperOptionsItem()
        }

        // The showTag2 entry is enabled only when its stored value is true. Otherwise its enabled
        // state comes from the XML.
        if (mPref.getBoolean("showTag2", false)) {
            val item: Preference = findPreference("showTag2")!!
            item.isEnabled = true
        }

        // Created here so it exists before any donation tap. It is released once, in onDestroy.
        mBillingClient = BillingClient(BillingClientConfig(9), requireContext(), this)

        val listener = this

        // Only these keys get the shared click handler. "about" is handled above and
        // "developerOptions" in addDeveloperOptionsItem.
        findPreference<Preference>("donation")!!.onPreferenceClickListener = listener
        findPreference<Preference>("theme")!!.onPreferenceClickListener = listener
        findPreference<Preference>("credit")!!.onPreferenceClickListener = listener
        findPreference<Preference>("eula")!!.onPreferenceClickListener = listener
        findPreference<Preference>("memoHint")!!.onPreferenceClickListener = listener
        findPreference<Preference>("dateFormat")!!.onPreferenceClickListener = listener
        findPreference<Preference>("fontSize")!!.onPreferenceClickListener = listener
        findPreference<Preference>("order")!!.onPreferenceClickListener = listener
        findPreference<Preference>("subtotal")!!.onPreferenceClickListener = listener
        findPreference<Preference>("weekStarting")!!.onPreferenceClickListener = listener
    }

    /**
     * Builds the developer options entry in code under the key that onPreferenceClick handles. It
     * is called from onCreatePreferences when the flag is stored and on the seventh tap on
     * "about".
     */
    private fun addDeveloperOptionsItem() {
        val item = Preference(requireContext(), null)
        item.isIconSpaceReserved = false
        item.title = item.context.getString(R.string.developerOptions)
        item.key = "developerOptions"
        item.onPreferenceClickListener = this@SettingsFragment
        preferenceScreen.addPreference(item)
    }

    /**
     * A response code of 0 leads to the product query. Any other code goes to DeferredTask through
     * runOnUiThread, which runs it at once on the main thread or posts it there otherwise.
     */
    override fun handleBillingResult(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            queryProductDetails()
        } else {
            requireActivity().runOnUiThread(DeferredTask(0, this, billingResult))
        }
    }

    /**
     * Inflates the credit layout, fills its text view with the credit string, and shows it in an
     * alert with an OK button.
     */
    class CreditDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val view = requireActivity().layoutInflater.inflate(R.layout.credit, null)
            val textView = view.findViewById<TextView>(android.R.id.text1)
            textView.setText(R.string.credit)
            val dialog = AlertDialog.Builder(requireContext())
            dialog.setTitle(R.string.creditTitle)
            dialog.setView(view)
            dialog.setPositiveButton(android.R.string.ok, null)
            val result = dialog.create()
            return result
        }
    }

    /**
     * Needs the "title", "choiceItems" and "checkedItem" arguments set by onPreferenceClick;
     * requireArguments throws if no arguments were given. A pick goes to DialogClickListener2 with
     * 4, and Cancel only dismisses.
     */
    class ChoiceDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = AlertDialog.Builder(requireContext())
            dialog.setTitle(requireArguments().getInt("title"))
                .setSingleChoiceItems(requireArguments().getStringArray("choiceItems"), requireArguments()
                    .getInt("checkedItem"), DialogClickListener2(4, this))
                .setNegativeButton(android.R.string.cancel, null)
            val result = dialog.create()
            return result
        }
    }

    /**
     * The keys here are stored preference names, which differ from the click keys. Summary keys
     * refresh their text, and the English override changes the locale and relaunches the screen.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "dateSeparatorPref", "dateFormatPref" -> {
                updateDateFormatSummary()
            }
            "englishOverride" -> {
                val res = requireActivity().baseContext.resources
                if (sharedPreferences?.getBoolean("englishOverride", false) == true) {
                    // Change locale settings in the app.
                    val conf = res.configuration
                    conf.locale = Locale("en", "US")
                    // Changes the locale on the base context's resources so the restarted activity
                    // shows the new language.
                    res.updateConfiguration(conf, res.displayMetrics)
                } else {
                    // Change locale settings in the app.
                    val conf = res.configuration
                    conf.locale = Locale.getDefault()
                    res.updateConfiguration(conf, res.displayMetrics)
                }

                val activity = this.activity as SettingsActivity

                // Finishes and restarts SettingsActivity with the extra set, just as the "theme"
                // branch does.
                activity.finish()
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtra("isThemeOrLanguageChanged", true)
                activity.startActivity(intent)
            }
            "descPref" -> {
                updateOrderSummary()
            }
            "fontSizePref" -> {
                updateFontSizeSummary()
            }
        }

        // Runs for every changed key, including keys with no branch above, so any settings change
        // is marked for backup.
        BackupManager.dataChanged(requireActivity().packageName)
    }

    /**
     * Consumes purchases only when the result code is 0 and the list is not null. A purchase
     * without a token throws, which stops the loop and leaves the remaining purchases unconsumed.
     */
    override fun consumePurchases(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                val token = purchase.purchaseToken
                if (token == null) {
                    throw IllegalArgumentException("Purchase token must be set")
                }
                val param = BillingConsumeParams()
                param.purchaseToken = token
                val bl = BillingCallbacks(this)
                val result: BillingResult
                // When the client is not ready, the disconnected result is reported right away
                // through the callback below.
                if (!mBillingClient.isReady) {
                    result = BillingResponseCode.SERVICE_DISCONNECTED_RESULT
                    mBillingClient.dispatch(BillingResults.create(2, 4, result))
                } else {
                    // Submits the consume task with a 30-second limit and a ConsumeTimeout
                    // handler. A non-null future means the response will come later through the
                    // callbacks, so the immediate report is skipped.
                    if (mBillingClient.submit(QueryTask(mBillingClient, param, bl, 0), 30000L, ConsumeTimeout(mBillingClient, bl, param), mBillingClient.threadPoolKey()) != null) {
                        continue
                    }
                    // A null future means the submission failed, so the client's current result is
                    // reported instead.
                    result = mBillingClient.currentResult()
                    mBillingClient.dispatch(BillingResults.create(25, 4, result))
                }
                bl.onConsumeResponse(result, param.purchaseToken)
            }
        }
    }

    /**
     * Builds one in-app request for productIds, checks it, then submits it off the main thread.
     * Results reach this fragment through BillingCallbacks.
     */
    private fun queryProductDetails() {
        val param = BillingQueryParams()
        var products = mutableListOf<BillingSkuDetailsParams>()

        for (id in productIds) {
            products.add(BillingSkuDetailsParams(BillingSkuDetailsParams.Builder().also {
                it.productId = id
                it.productType = "inapp"
                if (it.productId == null) {
                    throw IllegalArgumentException("Product id must be provided.")
                }
            }))
        }

        // The empty-list and same-type checks cannot fail with the fixed productIds. Products of
        // type "play_pass_subs" are left out of the same-type count.
        if (products.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productType = HashSet<String>()
        for (product in products) {
            if ("play_pass_subs" != product.type) {
                productType.add(product.type)
            }
        }
        if (productType.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        param.products = com.google.android.gms.internal.play_billing.e_2.l(products)
        // The query runs with a second params object that shares the product list.
        val param2 = BillingQueryParams()
        param2.products = param.products
        mBillingClient.run {
            val bl = BillingCallbacks(this@SettingsFragment)
            val responseCode: BillingResult = when {
                // Not ready and feature unsupported are each reported at once as an error result
                // with an empty detail list.
                !isReady -> {
                    dispatch(BillingResults.create(2, 7, BillingResponseCode.SERVICE_DISCONNECTED_RESULT))
                    BillingResponseCode.SERVICE_DISCONNECTED_RESULT
                }
                !supportsProductDetails -> {
                    o_2.e("BillingClient", "Querying product details is not supported.")
                    dispatch(BillingResults.create(20, 7, BillingResponseCode.FEATURE_NOT_SUPPORTED_RESULT))
                    BillingResponseCode.FEATURE_NOT_SUPPORTED_RESULT
                }
                else -> {
                    // Submits the query with a 30-second limit and a QueryTimeout handler. A
                    // non-null future leaves the run block, so onSkuDetails below is called only
                    // on failure.
                    val future = submit(QueryTask(this, param2, bl, 1), 30000L, QueryTimeout(this, bl, 1, false), threadPoolKey())
                    if (future != null) {
                        return@run
                    } else {
                        val result = currentResult()
                        dispatch(BillingResults.create(25, 7, result))
                        result
                    }
                }
            }
            bl.onSkuDetails(responseCode, ArrayList())
        }
    }

    /**
     * The OK button goes to DialogClickListener2 with 5, and Cancel only dismisses.
     */
    class MemoHintDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = AlertDialog.Builder(requireContext())
            dialog.setTitle(R.string.memo_hint)
                    .setPositiveButton(android.R.string.ok, DialogClickListener2(5, this))
                    .setNegativeButton(android.R.string.cancel, null)
            val result = dialog.create()
            return result
        }
    }

    /**
     * Builds the same sample text as the dialog choices, so the summary matches the selected item.
     * For example, DMY with "/" gives 31/12/ followed by the current year.
     */
    private fun updateDateFormatSummary() {
        val order = PrefsReader.getDateOrder(mPref)
        val sep = PrefsReader.getDateSeparator(mPref)
        val sampleYear = GregorianCalendar()[Calendar.YEAR]
        findPreference<Preference>("dateFormat")!!.summary = if (DateOrder.MDY == order) {
            "12" + sep + "31" + sep + sampleYear
        } else if (DateOrder.DMY == order) {
            "31" + sep + "12" + sep + sampleYear
        } else {
            formatSampleDate(sep, sampleYear)
        }
    }

    /**
     * Uses the same isLarge test as the font size dialog's checkedItem, so the summary and the
     * selected item agree.
     */
    private fun updateFontSizeSummary() {
        val fontSizeItem: Preference = findPreference("fontSize")!!

        if (PrefsReader.getFontSize(mPref).isLarge()) {
            fontSizeItem.summary = getString(R.string.large)
        } else {
            fontSizeItem.summary = getString(R.string.small)
        }
    }

    /**
     * Uses the same isAscending test as the order dialog's checkedItem, so the summary and the
     * selected item agree.
     */
    private fun updateOrderSummary() {
        val orderItem: Preference = findPreference("order")!!

        if (PrefsReader.getSortOrder(mPref).isAscending()) {
            orderItem.summary = getString(R.string.earliestAtTop)
        } else {
            orderItem.summary = getString(R.string.latestAtTop)
        }
    }
}
