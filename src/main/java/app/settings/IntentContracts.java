/*
 * Builds the launch intents and parses the results for several activity-result flows, one per
 * value of kind, so that one class can serve as many contracts. createIntent turns the caller's
 * input into an Intent. getSynchronousResult can answer a permission request without launching
 * anything. resolveResult turns the returned code and Intent back into a typed result. Use the
 * same kind for all three methods, because each switch casts its input and output to the type that
 * kind expects, and a wrong type throws ClassCastException. Kinds 0 to 4 all resolve to a Uri or
 * null.
 */
package app.settings;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.widget2.WidgetViewUtils;
import androidx.activity.result.IntentSenderRequest;
import export.Exporter;
import kotlin.Pair;
import kotlin.Unit;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class IntentContracts extends WidgetViewUtils {
    /**
     * Selects the flow: 0 creates a timestamped zip document, 1 creates an export document, 2
     * picks any file, 3 opens a zip document, 4 picks a zip, 5 sends an intent-sender request with
     * activity-options handling, 6 requests permissions, 7 launches a caller-built intent, and any
     * other value sends a plain intent-sender request.
     */
    public final int kind;

    public IntentContracts(int kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(android.content.Context context, Object obj) {
        switch (this.kind) {
            case 0:
                Unit backupInput = (Unit) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intent backupDocument = new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("application/zip");
                // GregorianCalendar with no arguments holds the current time in the default time
                // zone.
                Calendar now = new GregorianCalendar();
                // Fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
                // MONTH counts from zero, which is why 1 is added. Every part after the year is
                // padded to two digits, so month index 0 becomes 01, and hour 9 with minute 5
                // becomes 0905.
                String backupName = String.format("velbenor-%d%02d%02d-%02d%02d.zip", Arrays.copyOf(new Object[]{Integer.valueOf(now.get(1)), Integer.valueOf(now.get(2) + 1), Integer.valueOf(now.get(5)), Integer.valueOf(now.get(11)), Integer.valueOf(now.get(12))}, 5));
                Intent backupIntent = backupDocument.putExtra("android.intent.extra.TITLE", backupName);
                Intrinsics.checkNotNullExpressionValue(backupIntent, "putExtra(...)");
                return backupIntent;
            case 1:
                Exporter exporter = (Exporter) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(exporter, "input");
                // The mime type and the suggested file name both come from the Exporter, so the
                // offered name matches the chosen format.
                Intent exportIntent = new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType(exporter.getMimeType()).putExtra("android.intent.extra.TITLE", exporter.getFileName());
                Intrinsics.checkNotNullExpressionValue(exportIntent, "putExtra(...)");
                return exportIntent;
            case 2:
                Unit anyFileInput = (Unit) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                // Wraps a GET_CONTENT request for any type in a chooser, so the user picks which
                // app supplies the file. The Unit input carries no data.
                return Intent.createChooser(new Intent().setType("*/*").setAction("android.intent.action.GET_CONTENT"), "velbenor");
            case 3:
                Unit restoreInput = (Unit) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                // Uses OPEN_DOCUMENT limited to openable zip documents, while kind 4 asks for zip
                // content through a chooser with GET_CONTENT.
                Intent openDocument = new Intent("android.intent.action.OPEN_DOCUMENT");
                openDocument.addCategory("android.intent.category.OPENABLE");
                openDocument.setType("application/zip");
                return openDocument;
            case 4:
                Unit zipFileInput = (Unit) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                return Intent.createChooser(new Intent().setType("application/zip").setAction("android.intent.action.GET_CONTENT"), "velbenor");
            case 5:
                IntentSenderRequest request = (IntentSenderRequest) obj;
                Intent action = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent fillInIntent = request.getFillInIntent();
                if (fillInIntent != null) {
                    // Activity options can arrive as a bundle inside the fill-in intent. They are
                    // copied onto the outer intent and then removed from the fill-in intent.
                    Bundle bundleExtra = fillInIntent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (bundleExtra != null) {
                        action.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        fillInIntent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        // When the fill-in intent also carries the fragment flag, the request is
                        // rebuilt from the same sender, flags and mask, with no fill-in intent at
                        // all.
                        if (fillInIntent.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            request = new IntentSenderRequest.Builder(request.getIntentSender()).setFillInIntent(null).setFlags(request.getFlagsValues(), request.getFlagsMask()).build();
                        }
                    }
                }
                action.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", request);
                // Level 2 is VERBOSE, so the intent is logged only when verbose logging is on for
                // the FragmentManager tag.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + action);
                }
                return action;
            case 6:
                String[] permissions = (String[]) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(permissions, "input");
                // The permission array is stored unchanged under the same extra key that
                // resolveResult reads back.
                Intent permissionsIntent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                Intrinsics.checkNotNullExpressionValue(permissionsIntent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
                return permissionsIntent;
            case 7:
                Intent passedIntent = (Intent) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(passedIntent, "input");
                // The caller's Intent is launched as is, and resolveResult wraps its result in
                // ActivityResult.
                return passedIntent;
            default:
                IntentSenderRequest senderRequest = (IntentSenderRequest) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(senderRequest, "input");
                Intent senderIntent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", senderRequest);
                Intrinsics.checkNotNullExpressionValue(senderIntent, "Intent(ACTION_INTENT_SEN\u2026NT_SENDER_REQUEST, input)");
                return senderIntent;
        }
    }

    /**
     * Only kind 6 can finish without a launch. It returns a result only when every requested
     * permission is already held. A null return means at least one is missing and the request must
     * go through createIntent. Every other kind defers to the base class.
     */
    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(android.content.Context context, Object obj) {
        switch (this.kind) {
            case 6:
                String[] input = (String[]) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(input, "input");
                // An empty request is answered at once with an empty map.
                if (input.length == 0) {
                    return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
                }
                for (String permission : input) {
                    if (permission != null) {
                        int i = Build.VERSION.SDK_INT;
                        // Before API 33, POST_NOTIFICATIONS is not a runtime permission, so it
                        // counts as granted when notifications are enabled for this app.
                        if (i < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                            androidx.core.app.NotificationManagerCompat notificationManager = androidx.core.app.NotificationManagerCompat.from(context);
                            boolean areNotificationsEnabled;
                            // From API 24 on, the enabled flag comes directly from
                            // NotificationManagerCompat.
                            if (i >= 24) {
                                areNotificationsEnabled = notificationManager.areNotificationsEnabled();
                            } else {
                                // Below API 24 the notification app-op is read through reflection; lookup failures count as enabled
                                areNotificationsEnabled = true;
                                AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                String packageName = context.getApplicationContext().getPackageName();
                                int uid = applicationInfo.uid;
                                try {
                                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                                    Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                                    Integer op = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                                    // Any mode other than 0, which is MODE_ALLOWED, marks
                                    // notifications as disabled.
                                    if (((Integer) checkOpNoThrow.invoke(appOps, op, Integer.valueOf(uid), packageName)).intValue() != 0) {
                                        areNotificationsEnabled = false;
                                    }
                                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                                }
                            }
                            if (!areNotificationsEnabled) {
                                // One missing permission is enough to return null and force the
                                // real request.
                                return null;
                            }
                        } else if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != 0) {
                            return null;
                        }
                    } else {
                        // A null entry throws instead of being skipped.
                        throw new NullPointerException("permission must be non-null");
                    }
                }
                // Sizes the map from the input length with a floor of 16, so a short array whose
                // computed capacity is under 16 still gets 16.
                int capacity = MapsKt.mapCapacity(input.length);
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap grantedMap = new LinkedHashMap(capacity);
                // Every permission maps to TRUE. A repeated name keeps a single entry, placed
                // where it was first seen.
                for (String permission : input) {
                    grantedMap.put(permission, Boolean.TRUE);
                }
                return new ActivityResultContract.SynchronousResult(grantedMap);
            default:
                return super.getSynchronousResult(context, obj);
        }
    }

    /**
     * Kinds 0 to 4 yield the returned Uri or null. Kind 6 yields a permission-to-granted map.
     * Kinds 5, 7 and any other value wrap the raw code and Intent in ActivityResult.
     */
    @Override
    public final Object resolveResult(Intent intent, int resultCode) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                Uri data;
                // -1 is Activity.RESULT_OK. A cancelled result or one without data yields
                // null, as the callers expect.
                if (resultCode == -1 && intent != null && intent.getData() != null) {
                    data = intent.getData();
                    Intrinsics.checkNotNull(data);
                } else {
                    data = null;
                }
                return data;
            case 5:
                return new androidx.activity.result.ActivityResult(resultCode, intent);
            case 6:
                // A cancelled request, or one with no Intent, yields an empty map rather than
                // null.
                if (resultCode != -1 || intent == null) {
                    return MapsKt.emptyMap();
                }
                String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                // Both arrays must be present. If either is missing, the result is an empty map.
                if (intArrayExtra == null || stringArrayExtra == null) {
                    return MapsKt.emptyMap();
                }
                ArrayList grants = new ArrayList(intArrayExtra.length);
                for (int grantResult : intArrayExtra) {
                    // A grant result of 0, PERMISSION_GRANTED, becomes true, and any other code
                    // becomes false.
                    grants.add(Boolean.valueOf(grantResult == 0));
                }
                ArrayList permissions = new ArrayList();
                for (String permission : stringArrayExtra) {
                    // Null names are left out of the list used for pairing.
                    if (permission != null) {
                        permissions.add(permission);
                    }
                }
                Iterator permissionIterator = permissions.iterator();
                Iterator grantIterator = grants.iterator();
                ArrayList pairs = new ArrayList(Math.min(permissions.size(), grants.size()));
                // Pairs names with grant results by position and stops at the shorter list, so
                // three names with two results give two entries.
                while (permissionIterator.hasNext() && grantIterator.hasNext()) {
                    Object key = permissionIterator.next();
                    Object value = grantIterator.next();
                    pairs.add(new Pair(key, value));
                }
                // toMap keeps the last value when a name appears more than once.
                return MapsKt.toMap(pairs);
            case 7:
                return new androidx.activity.result.ActivityResult(resultCode, intent);
            default:
                return new androidx.activity.result.ActivityResult(resultCode, intent);
        }
    }
}
