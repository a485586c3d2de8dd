/*
 * Clamps by min then max, so min wins when min exceeds max: clamp(5, 3, 1) is 3.
 */
package unnamed;

public final class MathUtil {
   public static float clamp(float value, float min, float max) {
      return Math.max(min, Math.min(max, value));
   }

   public static int clampInt(int value, int min, int max) {
      return Math.max(min, Math.min(max, value));
   }
}
