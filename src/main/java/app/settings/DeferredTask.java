/*
 * Runs one of four deferred jobs chosen by kind, casting target and argument to the types that job
 * needs. Kind 0 shows a toast with the billing result's code. Kind 1 posts a SeriesEngineTask of
 * kind 1 for the Context argument to the main looper. Kind 2 tells the JobService target that its
 * job finished and needs no reschedule. Any other kind passes the Typeface argument to a
 * ResourcesCompat.FontCallback target.
 */
package app.settings;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;


import java.util.Random;

/**
 * Utility class for deferred tasks.
 *
 */
public final class DeferredTask implements Runnable
{
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredTask(int kind, Object target, Object argument)
    {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
        case 0:
        {
            // show the billing error code
            SettingsFragment fragment = (SettingsFragment) this.target;
            Y.f_2 billingResult = (Y.f_2) this.argument;
            Toast.makeText(fragment.getActivity(), "Billing Error (code=" + billingResult.b + ")",
                           Toast.LENGTH_LONG).show();
            break;
        }
        case 1:
        {
            // run the context task after a random delay
            Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Handler.createAsync(Looper.getMainLooper())
                : new Handler(Looper.getMainLooper());
            // nextInt(1000) returns 0 to 999, so the task runs 5000 to 5999 ms later.
            int delay = new Random().nextInt(Math.max(1000, 1));
            handler.postDelayed(new SeriesEngineTask((Context) this.argument, 1), delay + 5000);
            break;
        }
        case 2:
            // the job is done
            JobParameters parameters = (JobParameters) this.argument;
            android.app.job.JobService service = (android.app.job.JobService) this.target;
            service.jobFinished(parameters, false);
            break;
        default:
            ((androidx.core.content.res.ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
            break;
        }
    }

}
