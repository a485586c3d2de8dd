/*
 * A Pair fixed to Float and String, so callers need no casts.
 */
package unnamed;

import android.util.Pair;

// The breath value in [0, 1] as first, and the phase's label as second.
public final class BreathState extends Pair<Float, String> {
   public BreathState(float value, String label) {
      super(value, label);
   }
}
