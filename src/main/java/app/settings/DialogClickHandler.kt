/*
 * A click listener that serves two dialogs, and the constructor that built it decides which one.
 * For a pie chart activity's category dialog, it flips the activity's showPercent flag and writes
 * that single value into every list row and checkedCategories entry. For an item picker dialog, it
 * dismisses the dialog, takes the LineItem stored as the clicked view's tag, validates it into a
 * one-element product parameter list and walks the billing client through a chain of capability
 * checks. When every check passes, it builds a request Bundle, waits up to 5000 ms for the
 * client's response and starts ProxyBillingActivity with the returned BUY_INTENT. Failures are
 * reported through billingClient.g with an event code and, except when billingClient.d or its e is
 * null, also through billingClient.c.
 */
package app.settings

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.database.CurrencyRegistry
import app.model.LineItem
import com.android.billingclient.api.ProxyBillingActivity
import com.velbenor.PieChartActivity
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each instance is bound at construction to one behaviour. mode and target must stay paired,
 * because onClick casts target according to mode and a mismatched pair would fail with
 * ClassCastException.
 */
class DialogClickHandler : View.OnClickListener {
    /**
     * 0 selects the category-toggle behaviour and any other value selects the purchase behaviour;
     * only the two constructors set it, to 0 or 1.
     */
    @JvmField
    val mode: Int

    /**
     * The dialog the click belongs to: its ListView rows are updated in mode 0, and in mode 1 it
     * is dismissed before anything else happens.
     */
    @JvmField
    val alertDialog: AlertDialog

    /**
     * Holds a PieChartActivity when mode is 0 and an ItemPickerDialog when mode is 1; it is typed
     * Any so that one field can carry either.
     */
    @JvmField
    val target: Any

    /**
     * Builds a mode 0 listener whose clicks act on the given activity's showPercent flag and
     * checkedCategories array.
     */
    constructor(pieChartActivity: PieChartActivity, alertDialog: AlertDialog) {
        this.mode = 0
        this.alertDialog = alertDialog
        this.target = pieChartActivity
    }

    /**
     * Builds a mode 1 listener; the picker dialog is used only to reach its parent fragment, which
     * must be a SettingsFragment.
     */
    constructor(alertDialog: AlertDialog, itemPickerDialog: ItemPickerDialog) {
        this.mode = 1
        this.alertDialog = alertDialog
        this.target = itemPickerDialog
    }

    /**
     * Mode 0 never reads view, while mode 1 needs a non-null view whose tag is a LineItem,
     * otherwise the tag cast throws before any billing work starts.
     */
    override fun onClick(view: View?) {
        when (this.mode) {
            0 -> {
                // Toggles the checked state of every category in the dialog's list.
                val dialog = this.alertDialog
                val pieChartActivity = this.target as PieChartActivity
                // The flag is flipped once per click and then copied to every row, so rows that
                // differed become uniform: with showPercent false and rows [true, false], one
                // click sets showPercent true and both rows true.
                pieChartActivity.showPercent = !pieChartActivity.showPercent
                val listView = dialog.listView
                val categories = pieChartActivity.checkedCategories
                val length = categories.size
                // The range comes from checkedCategories' length, and each index updates the
                // visible check mark and the stored array entry together so the two stay in step.
                for (index in 0 until length) {
                    listView.setItemChecked(index, pieChartActivity.showPercent)
                    pieChartActivity.checkedCategories[index] = pieChartActivity.showPercent
                }
            }
            else -> {
                // Starts the purchase flow for the product attached to the clicked view.
                val dialog = this.alertDialog
                val pickerDialog = this.target as ItemPickerDialog
                // The dialog is dismissed before any validation, so it closes even when a later
                // check throws or the purchase is refused.
                dialog.dismiss()
                // requireParentFragment and requireActivity throw if the picker is detached, and
                // the cast needs the parent to be a SettingsFragment, so the picker must be shown
                // as a child of one.
                val hostFragment = pickerDialog.requireParentFragment()
                val settingsFragment = hostFragment as SettingsFragment
                val tag = view?.tag
                // A null view gives a null tag, and the cast to the non-null LineItem then throws,
                // as does a tag of any other type.
                val productDetails = tag as LineItem
                val billingClient = settingsFragment.mBillingClient
                val activity: Activity = settingsFragment.requireActivity()
                val paramsBuilder = Y.c.Builder()
                paramsBuilder.first = productDetails
                // second is filled only when both detail() and its b are non-null; otherwise it
                // stays unset, and the check below decides whether that is acceptable.
                productDetails.detail()?.let { offer ->
                    offer.b?.let { offerToken ->
                        paramsBuilder.second = offerToken
                    }
                }
                val details = paramsBuilder.first as LineItem?
                if (details == null) throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                // When details.h is non-null the product must also carry the token taken from
                // detail().b, otherwise construction stops with a NullPointerException carrying
                // the subscription message.
                if (details.h != null && (paramsBuilder.second as String?) == null) {
                    throw NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.")
                }
                val productParams = Y.c(paramsBuilder)
                // The list holds exactly one element, the params just built, so hasParams is true
                // for this click.
                val singleList: List<*> =
                    listOf(productParams)
                val paramsList = ArrayList(singleList)
                val hasParams = paramsList.isNotEmpty()
                if (!hasParams) {
                    throw IllegalArgumentException("Details of the products must be provided.")
                }
                val firstParams = paramsList[0] as Y.c
                // Rejects null entries, and for every entry after the first requires its a.d to
                // equal the first entry's unless it is "play_pass_subs"; with the single-element
                // list only index 0 is visited, so only the null check applies.
                for (index in 0 until paramsList.size) {
                    val params = paramsList[index] as Y.c?
                    if (params == null) {
                        throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                    }
                    if (index != 0) {
                        val paramsDetails = params.a
                        if (paramsDetails.d !=
                            firstParams.a.d && paramsDetails.d != "play_pass_subs"
                        ) {
                            throw IllegalArgumentException("All products should have same ProductType.")
                        }
                    }
                }
                // The first entry's packageName is the reference value, and each entry must match
                // it unless either the first entry or that entry has type "play_pass_subs".
                val packageName = firstParams.a.b.optString("packageName")
                for (item in paramsList) {
                    val params = item as Y.c
                    if (firstParams.a.d != "play_pass_subs" && params.a.d != "play_pass_subs" && packageName != params.a.b.optString(
                            "packageName"
                        )
                    ) {
                        throw IllegalArgumentException("All products must have the same package name.")
                    }
                }
                val flowParams = Y.e_2()
                // a becomes true exactly when the first entry has a non-empty packageName; of the
                // extra flags tested at the capability check below, it is the only one this method
                // can set to true.
                flowParams.a = (hasParams && (paramsList[0] as Y.c).a.b.optString("packageName").isNotEmpty())
                flowParams.b = null
                flowParams.c = null
                val hasOldPurchase = !(TextUtils.isEmpty(null as CharSequence?) && TextUtils.isEmpty(
                    null as CharSequence?
                ))
                val hasExternalTransaction = !TextUtils.isEmpty(null as CharSequence?)
                if (hasOldPurchase && hasExternalTransaction) {
                    throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                }
                // The update parameters are fixed at b null, a 0 and c_2 null, so the
                // prorationMode, oldSkuPurchaseToken and originalExternalTransactionId keys are
                // never added to the bundle later.
                val updateParams = Y.d_2()
                updateParams.b = null
                updateParams.a = 0
                updateParams.c_2 = null
                flowParams.d = updateParams
                // f is left empty, which makes skuList empty below, so the request is built from
                // the product list e rather than from f.
                flowParams.f = ArrayList<Any>()
                flowParams.g = false
                flowParams.e = com.google.android.gms.internal.play_billing.e_2.l(paramsList)
                // Everything below needs billingClient.d and its e; when either is null, the click
                // records event code 12 with Y.u_2.n and never calls billingClient.c.
                if (billingClient.d != null && (billingClient.d.e as Y.j_2?) != null) {
                    // result collects the outcome for the final billingClient.c call, and every
                    // branch that leaves the l1 block normally assigns it first.
                    var result: Y.f_2? = null
                    run l1@{
                        // When billingClient.a() is false, nothing is launched and the event is
                        // recorded with code 2.
                        if (!billingClient.a()) {
                            result = Y.u_2.g
                            // Every Y.s_2.a call in this method passes 2 as its second argument;
                            // the first argument tells the outcomes apart, as with 2, 9, 18, 19,
                            // 20, 21, 25, 23, 5, 4 and 12.
                            val event = Y.s_2.a(2, 2, result)
                            billingClient.g(event)
                        } else {
                            val skuList = ArrayList<Any?>()
                            skuList.addAll(flowParams.f)
                            val productList = flowParams.e
                            val skuIterator = skuList.iterator()
                            C0.c.l(if (skuIterator.hasNext()) skuIterator.next() else null)
                            val productIterator = productList.iterator()
                            // productList is read as holding at least one element; if it were
                            // empty, the null from the iterator would fail the cast to Y.c.
                            val firstProduct =
                                (if (productIterator.hasNext()) productIterator.next() else null) as Y.c
                            val firstDetails = firstProduct.a
                            // The first product's id and type are what the launch calls receive,
                            // whichever branch is taken.
                            val productId = firstDetails.c
                            val productType = firstDetails.d
                            // A first product of type "subs" needs billingClient.i, otherwise the
                            // event code is 9.
                            if (productType == "subs" && !billingClient.i) {
                                com.google.android.gms.internal.play_billing.o_2.e(
                                    "BillingClient",
                                    "Current client doesn't support subscriptions."
                                )
                                result = Y.u_2.i
                                val event = Y.s_2.a(9, 2, result)
                                billingClient.g(event)
                            } else {
                                val subscriptionUpdate = flowParams.d
                                // Example: a product with a non-empty packageName sets
                                // flowParams.a true, so on a client whose k is false this branch
                                // records code 18 and stops.
                                if ((flowParams.b != null || flowParams.c != null || subscriptionUpdate.c_2 != null || (subscriptionUpdate.a != 0) || flowParams.a || flowParams.g) && !billingClient.k) {
                                    com.google.android.gms.internal.play_billing.o_2.e(
                                        "BillingClient",
                                        "Current client doesn't support extra params for buy intent."
                                    )
                                    result = Y.u_2.d
                                    val event = Y.s_2.a(18, 2, result)
                                    billingClient.g(event)
                                } else if (skuList.size > 1 && !billingClient.o) {
                                    com.google.android.gms.internal.play_billing.o_2.e(
                                        "BillingClient",
                                        "Current client doesn't support multi-item purchases."
                                    )
                                    result = Y.u_2.j
                                    val event = Y.s_2.a(19, 2, result)
                                    billingClient.g(event)
                                } else if (!productList.isEmpty() && !billingClient.p) {
                                    com.google.android.gms.internal.play_billing.o_2.e(
                                        "BillingClient",
                                        "Current client doesn't support purchases with ProductDetails."
                                    )
                                    result = Y.u_2.l
                                    val event = Y.s_2.a(20, 2, result)
                                    billingClient.g(event)
                                } else {
                                    // errorCode and result are read after the l2 block only when
                                    // it ends with return@l2; its success and server-error paths
                                    // use a plain return and leave onClick altogether.
                                    var errorCode = 0
                                    run l2@{
                                        val future: Future<*>?
                                        val launchCode: Int
                                        // With billingClient.k the request carries a full options
                                        // Bundle and launchCode 78. Without it, only the id, the
                                        // type and the fixed 2 are passed and launchCode is 80,
                                        // which matters only when a failing response is null.
                                        if (billingClient.k) {
                                            val pendingPurchases = billingClient.l
                                            billingClient.t!!
                                            billingClient.t!!
                                            val alternativeBilling = billingClient.u
                                            val libraryVersion = billingClient.b
                                            // The version string is always put, but every other
                                            // key below is put only when its value is non-empty or
                                            // its flag is true, so an absent option leaves no key
                                            // at all.
                                            val bundle = Bundle()
                                            bundle.putString("playBillingLibraryVersion", libraryVersion)
                                            val prorationMode = flowParams.d.a
                                            // A zero prorationMode is left out rather than written
                                            // as 0.
                                            if (prorationMode != 0) {
                                                bundle.putInt("prorationMode", prorationMode)
                                            }
                                            if (!TextUtils.isEmpty(flowParams.b)) {
                                                bundle.putString("accountId", flowParams.b)
                                            }
                                            if (!TextUtils.isEmpty(flowParams.c)) {
                                                bundle.putString("obfuscatedProfileId", flowParams.c)
                                            }
                                            if (flowParams.g) {
                                                bundle.putBoolean(
                                                    "isOfferPersonalizedByDeveloper",
                                                    true
                                                )
                                            }
                                            if (!TextUtils.isEmpty(null as CharSequence?)) {
                                                bundle.putStringArrayList(
                                                    "skusToReplace",
                                                    ArrayList<String?>(Arrays.asList(*arrayOf<String?>(null)))
                                                )
                                            }
                                            if (!TextUtils.isEmpty(flowParams.d.b as String?)) {
                                                bundle.putString(
                                                    "oldSkuPurchaseToken",
                                                    flowParams.d.b as String?
                                                )
                                            }
                                            if (!TextUtils.isEmpty(null as CharSequence?)) {
                                                bundle.putString("oldSkuPurchaseId", null)
                                            }
                                            if (!TextUtils.isEmpty(flowParams.d.c_2 as String?)) {
                                                bundle.putString(
                                                    "originalExternalTransactionId",
                                                    flowParams.d.c_2 as String?
                                                )
                                            }
                                            if (!TextUtils.isEmpty(null as CharSequence?)) {
                                                bundle.putString("paymentsPurchaseParams", null)
                                            }
                                            // Reflects billingClient.l, the same flag that the api
                                            // version choice below tests as its third option.
                                            if (pendingPurchases) {
                                                bundle.putBoolean("enablePendingPurchases", true)
                                            }
                                            if (alternativeBilling) {
                                                bundle.putBoolean("enableAlternativeBilling", true)
                                            }
                                            // skuList is empty here because f was set to an empty
                                            // list, so this branch builds the product-based keys.
                                            if (skuList.isEmpty()) {
                                                // productList is non-empty at this point, so size -
                                                // 1 is never negative; the capacity covers every
                                                // product after the first.
                                                val additionalSkus = ArrayList<String>(productList.size - 1)
                                                val additionalSkuTypes = ArrayList<String>(productList.size - 1)
                                                val skuDetailsTokens = ArrayList<String>()
                                                val offerTokens = ArrayList<String>()
                                                val serializedDocIds = ArrayList<String>()
                                                // Example with two products: both offer tokens go
                                                // into SKU_OFFER_ID_TOKEN_LIST in order, any
                                                // non-empty f or g values go into their lists, and
                                                // only the second product's id and type go into
                                                // additionalSkus and additionalSkuTypes.
                                                for (index in 0 until productList.size) {
                                                    val itemParams = productList[index] as Y.c
                                                    val itemDetails = itemParams.a
                                                    if (itemDetails.f.isNotEmpty()) {
                                                        skuDetailsTokens.add(itemDetails.f)
                                                    }
                                                    // An offer token is added for every product, the
                                                    // first included, so this list is one longer than
                                                    // additionalSkus.
                                                    offerTokens.add(itemParams.b)
                                                    if (!TextUtils.isEmpty(itemDetails.g)) {
                                                        serializedDocIds.add(itemDetails.g)
                                                    }
                                                    if (index > 0) {
                                                        additionalSkus.add((productList[index] as Y.c).a.c)
                                                        additionalSkuTypes.add((productList[index] as Y.c).a.d)
                                                    }
                                                }
                                                bundle.putStringArrayList(
                                                    "SKU_OFFER_ID_TOKEN_LIST",
                                                    offerTokens
                                                )
                                                // The optional lists are put only when non-empty,
                                                // whereas the offer token list is always put.
                                                if (!skuDetailsTokens.isEmpty()) {
                                                    bundle.putStringArrayList(
                                                        "skuDetailsTokens",
                                                        skuDetailsTokens
                                                    )
                                                }
                                                if (!serializedDocIds.isEmpty()) {
                                                    bundle.putStringArrayList(
                                                        "SKU_SERIALIZED_DOCID_LIST",
                                                        serializedDocIds
                                                    )
                                                }
                                                if (!additionalSkus.isEmpty()) {
                                                    bundle.putStringArrayList(
                                                        "additionalSkus",
                                                        additionalSkus
                                                    )
                                                    bundle.putStringArrayList(
                                                        "additionalSkuTypes",
                                                        additionalSkuTypes
                                                    )
                                                }
                                            } else {
                                                val skuDetailsTokens = ArrayList<String>()
                                                ArrayList<String>()
                                                ArrayList<String>()
                                                ArrayList<String>()
                                                ArrayList<String>()
                                                val skuIterator2 = skuList.iterator()
                                                if (skuIterator2.hasNext()) {
                                                    C0.c.l(skuIterator2.next())
                                                    throw NullPointerException()
                                                }
                                                if (!skuDetailsTokens.isEmpty()) {
                                                    bundle.putStringArrayList(
                                                        "skuDetailsTokens",
                                                        skuDetailsTokens
                                                    )
                                                }
                                                if (skuList.size > 1) {
                                                    val additionalSkus = ArrayList<String>(skuList.size - 1)
                                                    val additionalSkuTypes = ArrayList<String>(skuList.size - 1)
                                                    if (1 < skuList.size) {
                                                        C0.c.l(skuList.get(1))
                                                        throw NullPointerException()
                                                    }
                                                    bundle.putStringArrayList(
                                                        "additionalSkus",
                                                        additionalSkus
                                                    )
                                                    bundle.putStringArrayList(
                                                        "additionalSkuTypes",
                                                        additionalSkuTypes
                                                    )
                                                }
                                            }
                                            // The branch above always puts
                                            // SKU_OFFER_ID_TOKEN_LIST, so a client whose m is
                                            // false leaves l2 with result Y.u_2.k and event code
                                            // 21.
                                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.m) {
                                                result = Y.u_2.k
                                                errorCode = 21
                                                return@l2
                                            }
                                            // The flag is 1 only when the first product has a
                                            // non-empty packageName, which is then also sent as
                                            // skuPackageName; the flag feeds the api version
                                            // choice.
                                            val skuPackageFlag =
                                                if (TextUtils.isEmpty(firstProduct.a.b.optString("packageName"))) {
                                                    0
                                                } else {
                                                    bundle.putString(
                                                        "skuPackageName",
                                                        firstProduct.a.b.optString("packageName")
                                                    )
                                                    1
                                                }
                                            if (!TextUtils.isEmpty(null as CharSequence?)) {
                                                bundle.putString("accountName", null)
                                            }
                                            // A null activity intent is only logged, and the
                                            // request still goes ahead without the proxy keys.
                                            val activityIntent = activity.intent
                                            if (activityIntent == null) {
                                                com.google.android.gms.internal.play_billing.o_2.e(
                                                    "BillingClient",
                                                    "Activity's intent is null."
                                                )
                                            } else if (!TextUtils.isEmpty(
                                                    activityIntent.getStringExtra(
                                                        "PROXY_PACKAGE"
                                                    )
                                                )
                                            ) {
                                                // When the host activity was started with a
                                                // PROXY_PACKAGE extra, that package and its
                                                // versionName are forwarded; a package that is not
                                                // installed is reported with the literal "package
                                                // not found" instead of aborting.
                                                val proxyPackage =
                                                    activityIntent.getStringExtra("PROXY_PACKAGE")
                                                bundle.putString("proxyPackage", proxyPackage)
                                                try {
                                                    bundle.putString(
                                                        "proxyPackageVersion",
                                                        billingClient.e.packageManager.getPackageInfo(
                                                            proxyPackage!!,
                                                            0
                                                        ).versionName
                                                    )
                                                } catch (e: PackageManager.NameNotFoundException) {
                                                    bundle.putString(
                                                        "proxyPackageVersion",
                                                        "package not found"
                                                    )
                                                }
                                            }
                                            // The tests run in order and the first match wins:
                                            // with p true and products present the value is 17
                                            // whatever n and l are, and 6 is used only when none
                                            // of the earlier conditions holds.
                                            val apiVersion =
                                                if (billingClient.p && !productList.isEmpty()) 17
                                                else if (billingClient.n && skuPackageFlag != 0) 15
                                                else if (billingClient.l) 9
                                                else 6
                                            // The 5000 ms passed here matches the wait on the
                                            // future below.
                                            future = billingClient.f(
                                                Y.o_2(
                                                    billingClient,
                                                    apiVersion,
                                                    productId,
                                                    productType,
                                                    flowParams,
                                                    bundle
                                                ), 5000L, null, billingClient.c
                                            )
                                            launchCode = 78
                                        } else {
                                            future = billingClient.f(
                                                Y.m_2(
                                                    billingClient,
                                                    productId,
                                                    productType,
                                                    2
                                                ), 5000L, null, billingClient.c
                                            )
                                            launchCode = 80
                                        }
                                        // The inner try turns a timeout or cancellation into the
                                        // value of timeoutError, while any other exception from
                                        // the block, including a failed cast or the !! below, goes
                                        // to the outer catch.
                                        val timeoutError: Exception = try {
                                            try {
                                                // A null future means nothing was scheduled, so code
                                                // 25 is recorded, billingClient.c receives Y.u_2.g,
                                                // and onClick returns without reaching the final
                                                // report.
                                                if (future == null) {
                                                    val fatalResult = Y.u_2.g
                                                    billingClient.g(
                                                        Y.s_2.a(
                                                            25,
                                                            2,
                                                            fatalResult
                                                        )
                                                    )
                                                    billingClient.c(fatalResult)
                                                    return
                                                }
                                                // Blocks the thread delivering the click, normally
                                                // the main thread, for up to 5000 ms while waiting
                                                // for the response Bundle.
                                                val response =
                                                    future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                                val responseCode =
                                                    com.google.android.gms.internal.play_billing.o_2.a(
                                                        response,
                                                        "BillingClient"
                                                    )
                                                val debugMessage =
                                                    com.google.android.gms.internal.play_billing.o_2.c(
                                                        response,
                                                        "BillingClient"
                                                    )
                                                // Example: a non-zero code with a null response is
                                                // recorded under launchCode, 78 or 80, while a
                                                // non-null response is recorded under 23; both cases
                                                // then call billingClient.c and return.
                                                if (responseCode != 0) {
                                                    com.google.android.gms.internal.play_billing.o_2.e(
                                                        "BillingClient",
                                                        "Unable to buy item, Error response code: $responseCode"
                                                    )
                                                    val errorResult = Y.u_2.a(
                                                        responseCode,
                                                        debugMessage
                                                    )
                                                    billingClient.g(
                                                        Y.s_2.a(
                                                            if (response != null) 23 else launchCode,
                                                            2,
                                                            errorResult
                                                        )
                                                    )
                                                    billingClient.c(errorResult)
                                                    return
                                                }
                                                // Only a zero response code reaches here; the
                                                // PendingIntent under BUY_INTENT is handed to
                                                // ProxyBillingActivity, which is started from the
                                                // host activity.
                                                val hostActivity = activity
                                                val buyIntent = Intent(
                                                    hostActivity,
                                                    ProxyBillingActivity::class.java
                                                )
                                                // If response were null here, the !! would throw
                                                // inside the try and the outer catch would record
                                                // error code 5.
                                                buyIntent.putExtra(
                                                    "BUY_INTENT",
                                                    response!!.getParcelable<PendingIntent>("BUY_INTENT")
                                                )
                                                hostActivity.startActivity(buyIntent)
                                                return
                                            } catch (e: TimeoutException) {
                                                e
                                            } catch (e: CancellationException) {
                                                e
                                            }
                                        } catch (e: Exception) {
                                            com.google.android.gms.internal.play_billing.o_2.f(
                                                "BillingClient",
                                                "Exception while launching billing flow. Try to reconnect",
                                                e
                                            )
                                            result = Y.u_2.g
                                            errorCode = 5
                                            return@l2
                                        }
                                        // Reached only after a timeout or cancellation; it records
                                        // code 4 and jumps past the shared event call with
                                        // return@l1, so no second event is recorded before
                                        // billingClient.c.
                                        com.google.android.gms.internal.play_billing.o_2.f(
                                            "BillingClient",
                                            "Time out while launching billing flow. Try to reconnect",
                                            timeoutError
                                        )
                                        result = Y.u_2.h
                                        val event = Y.s_2.a(4, 2, result)
                                        billingClient.g(event)
                                        return@l1
                                    }
                                    // The shared reporting point for the two early exits from l2,
                                    // codes 21 and 5; errorCode's initial 0 is never reported,
                                    // because every return@l2 sets it first.
                                    val event = Y.s_2.a(errorCode, 2, result)
                                    billingClient.g(event)
                                }
                            }
                        }
                    }
                    // Reached by every refused or failed path that did not return from onClick,
                    // always with result already assigned; success, a null future and a non-zero
                    // response code never get here, because each reports on its own.
                    billingClient.c(result)
                } else {
                    val event = Y.s_2.a(12, 2, Y.u_2.n)
                    billingClient.g(event)
                }
            }
        }
    }
}
