package app.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import builders.MetricsBuilder;
import com.velbenor.ImportActivity;
import kotlinx.coroutines.BuildersKt;
import eventstore.CursorFunction;
import eventstore.EventQueue;
import eventstore.HealthMetricsStore;
import eventstore.SqlEventStore;
import lambdas.TransactionCallback;
import metrics.ClientMetrics;
import metrics.DropReason;
import queries.StoreCursorCallback;
import kotlin.jvm.internal.Intrinsics;
import scheduling.UploadTask;
import scheduling.WorkStarter;
import sync.GuardedSection;
import transport.TransportKey;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Shared callback class. taskId selects the branch in execute, while onActivityResult and apply
 * ignore it.
 */
public final class DatabaseTask implements ActivityResultCallback, GuardedSection, CursorFunction {
    public final int taskId;
    public final Object target;

    public DatabaseTask(int i, Object obj) {
        this.taskId = i;
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object value) {
        Uri uri = (Uri) value;
        int mode = ImportActivity.defaultMode;
        ImportActivity activity = (ImportActivity) target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null Uri means no document was picked, so no import starts.
        if (uri != null) {
            View findViewById = activity.findViewById(2131296503);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            ProgressBar progressBar = (ProgressBar) findViewById;
            activity.progressBar = progressBar;
            progressBar.setVisibility(0);
            // The progress bar is made visible before the import coroutine is launched.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ImportFileJob(activity, uri, null));
        }
    }

    @Override
    public Object execute() {
        switch (taskId) {
            case 1: {
                SqlEventStore helper = (SqlEventStore) (HealthMetricsStore) target;
                helper.getClass();
                int defaultValue = ClientMetrics.defaultValue;
                MetricsBuilder metricsBuilder = new MetricsBuilder(1);
                HashMap map = new HashMap();
                SQLiteDatabase db1 = helper.getDatabase();
                // The dropped-event counts are read inside a transaction, and the metrics built by
                // the callback are returned.
                db1.beginTransaction();
                try {
                    String sql = "SELECT log_source, reason, events_dropped_count FROM log_event_dropped";
                    Cursor cursor = db1.rawQuery(sql, new String[0]);
                    StoreCursorCallback task = new StoreCursorCallback(helper, map, metricsBuilder, 3);
                    ClientMetrics metrics = (ClientMetrics) SqlEventStore.tryWithCursor(cursor, task);
                    db1.setTransactionSuccessful();
                    return metrics;
                } finally {
                    db1.endTransaction();
                }
            }

            case 2: {
                SqlEventStore helper = (SqlEventStore) (EventQueue) target;
                // Example: a clock of 1,000,000 ms with maxEventAge 600,000 deletes events stamped
                // before 400,000.
                long cutoff = helper.clock.getTime() - helper.config.maxEventAge;
                SQLiteDatabase db2 = helper.getDatabase();
                db2.beginTransaction();
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    String query = "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name";
                    Cursor cursor = db2.rawQuery(query, strArr);
                    // Counts are recorded as dropped before the delete in the same transaction, so
                    // they cover exactly the rows removed.
                    SqlEventStore.tryWithCursor(cursor, new DatabaseTask(5, helper));
                    int delCount = db2.delete("events", "timestamp_ms < ?", strArr);
                    db2.setTransactionSuccessful();
                    // Returns how many event rows were deleted.
                    return delCount;
                } finally {
                    db2.endTransaction();
                }
            }

            case 3: {
                SqlEventStore helper = (SqlEventStore) ((UploadTask) target).metricsStore;
                SQLiteDatabase db3 = helper.getDatabase();
                db3.beginTransaction();
                try {
                    // Clearing the drop counters and stamping the upload time share one
                    // transaction, so both commit or neither does.
                    SQLiteStatement stmt = db3.compileStatement("DELETE FROM log_event_dropped");
                    stmt.execute();

                    long ts = helper.clock.getTime();
                    StringBuilder sb = new StringBuilder("UPDATE global_log_event_state SET last_metrics_upload_ms=");
                    sb.append(ts);
                    stmt = db3.compileStatement(sb.toString());
                    stmt.execute();
                    db3.setTransactionSuccessful();
                    return null;
                } finally {
                    db3.endTransaction();
                }
            }

            default: {
                WorkStarter handler = (WorkStarter) target;
                // Each TransportKey returned by the transaction is passed to the scheduler.
                Iterable events = (Iterable) ((SqlEventStore) handler.eventStore).inTransaction(new TransactionCallback(1));
                for (Iterator it = events.iterator(); it.hasNext(); ) {
                    TransportKey event = (TransportKey) it.next();
                    handler.scheduler.schedule(event, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public Object apply(Object value) {
        Cursor cursor = (Cursor) value;
        SqlEventStore helper = (SqlEventStore) target;
        helper.getClass();
        // Column 0 is the count and column 1 is transport_name, matching the grouped query in task
        // 2.
        while (cursor.moveToNext()) {
            int key = cursor.getInt(0);
            String op = cursor.getString(1);
            helper.recordDroppedEvents(key, DropReason.MESSAGE_TOO_OLD, op);
        }
        return null;
    }
}
