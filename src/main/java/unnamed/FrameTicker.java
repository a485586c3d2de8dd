/*
 * One post starts a redraw loop: each run invalidates the view and queues the same instance again,
 * so one removeCallbacks stops it.
 */
package unnamed;

import android.view.View;

// Redraws the view, then posts itself on the view again after delayMillis, while it stays posted.
public final class FrameTicker implements Runnable {
   public final long delayMillis;
   public final View view;

   public FrameTicker(long delayMillis, View view) {
      this.delayMillis = delayMillis;
      this.view = view;
   }

   @Override
   public final void run() {
      view.invalidate();
      view.postDelayed(this, delayMillis);
   }
}
