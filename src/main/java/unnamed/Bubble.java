/*
 * An immutable value: position, radius and alpha are set once by the constructor and never change.
 */
package unnamed;

// One falling sand grain.
public final class Bubble {
   public final float x;
   public final float y;
   public final float radius;
   public final float alpha;

   public Bubble(float x, float y, float radius, float alpha) {
      this.x = x;
      this.y = y;
      this.radius = radius;
      this.alpha = alpha;
   }
}
