/*
 * Tracks a one-way cancelled state and runs a listener when it is cancelled. cancel() sets the
 * flags under the lock but calls the listener outside it. setListener waits for any running
 * callback to finish, then calls a newly set listener at once if cancellation already happened.
 */
package app.compat;

import androidx.core.os.CancellationSignal.OnCancelListener;

public final class CancelSignal {
  public boolean mCancelInProgress;
  public OnCancelListener mOnCancelListener;
  public boolean mIsCanceled;

  /**
   * Requests cancellation.
   */
  public final void cancel() {
    OnCancelListener listener;
    // The mIsCanceled check and set share one lock, so a second cancel() returns early and the
    // listener runs at most once per cancel.
    synchronized (this) {
      if (mIsCanceled) {
        return;
      }
      mIsCanceled = true;
      mCancelInProgress = true;
      listener = mOnCancelListener;
    }

    try {
      if (listener != null) {
        listener.onCancel();
      }
    } finally {
      synchronized (this) {
        mCancelInProgress = false;
        notifyAll();
      }
    }
  }

  public final void setListener(OnCancelListener listener) {
    synchronized (this) {
      // Blocks while cancel() is inside the callback; an interrupt is swallowed and the loop waits
      // again.
      while (mCancelInProgress) {
        try {
          wait();
        } catch (InterruptedException ex) {
        }
      }

      if (mOnCancelListener == listener) {
        return;
      }
      mOnCancelListener = listener;
      if (!mIsCanceled || listener == null) {
        return;
      }
    }
    listener.onCancel();
  }
}
