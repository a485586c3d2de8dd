/*
 * Stateless geometry: halfWidth inverts the outline curves by bisection, and surfaceY shapes the
 * bottom pile as a tent over its base.
 */
package unnamed;

/**
 * The hourglass that BreathTimerView draws, in its 120 by 168 design space with the centre line at
 * x 60.
 */
public final class WaveMath {
   // The right half of the outline's curves from y 58 down to 110: start point, two control points
   // and end point, as x, y pairs.
   private static final float[][] CURVES = {
         {98.0f, 58.0f, 98.0f, 70.0f, 78.0f, 76.0f, 67.0f, 80.0f},
         {67.0f, 80.0f, 64.5f, 81.2f, 64.5f, 86.8f, 67.0f, 88.0f},
         {67.0f, 88.0f, 78.0f, 92.0f, 98.0f, 98.0f, 98.0f, 110.0f}};

   // Inner half width of the glass at height y: 38 in the bulbs, about 7 at the neck.
   public static float halfWidth(float y) {
      if (y <= 58.0f || y >= 110.0f) {
         return 38.0f;
      }
      // At exactly 80 or 88 the later curve is used, and its start gives the same x as the earlier
      // one's end.
      float[] curve = CURVES[y < 80.0f ? 0 : y < 88.0f ? 1 : 2];
      // Each curve's y rises with its parameter, so halving finds the point at height y.
      float low = 0.0f;
      float high = 1.0f;
      // 24 halvings pin the parameter to one part in 2^24; at y 84 the neck curve's midpoint gives
      // half width 5.125.
      for (int i = 0; i < 24; i++) {
         float mid = (low + high) / 2.0f;
         if (cubic(curve[1], curve[3], curve[5], curve[7], mid) < y) {
            low = mid;
         } else {
            high = mid;
         }
      }
      return cubic(curve[0], curve[2], curve[4], curve[6], low) - 60.0f;
   }

   /**
    * The top of the bottom sand pile at x, for level the fraction of sand left on top: the pile's
    * base at the walls, rising linearly to its peak at x 60.
    */
   public static float surfaceY(float x, float level) {
      // Level 0.5 gives height 28 and base 124; the peak is min(13, 15.4, 34) = 13, so the top is
      // 111 at x 60 and 124 at the walls.
      float bottomHeight = (1.0f - level) * 56.0f;
      float bottomY = 152.0f - bottomHeight;
      // The last term keeps the top at or below y 90: level 0 gives base 96 and peak 6.
      float peak = Math.min(13.0f, Math.min(bottomHeight * 0.55f, Math.max(0.0f, bottomY - 90.0f)));
      return bottomY - peak * (1.0f - Math.abs(x - 60.0f) / 38.0f);
   }

   private static float cubic(float start, float control1, float control2, float end, float t) {
      float u = 1.0f - t;
      return u * u * u * start + 3.0f * u * u * t * control1 + 3.0f * u * t * t * control2 + t * t * t * end;
   }
}
