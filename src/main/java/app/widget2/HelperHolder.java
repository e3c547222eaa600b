package app.widget2;

import android.content.Context;

import transport.HelperCache;

/**
 * Method getHelper is thread safe.
 */
public final class HelperHolder {
  public static final HelperHolder instance = new HelperHolder();
  
  public HelperCache helper = null;
  
  public static HelperCache getHelper(Context context) {
    synchronized (instance) {
      if (instance.helper == null) {
        // The application context is cached when present. The first caller's context serves every
        // later call.
        final Context applicationContext = context.getApplicationContext();
        final Context c = applicationContext != null ? applicationContext : context;
        final HelperCache helper = new HelperCache();
        helper.context = c;
        instance.helper = helper;
      }
      return instance.helper;
    }
  }
}
