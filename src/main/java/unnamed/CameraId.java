/*
 * Wraps a camera name as given; the static validate throws IllegalArgumentException for an empty
 * name.
 */
package unnamed;

// The id of one camera, as CameraManager names it.
public final class CameraId {
   public final String name;

   public CameraId(String name) {
      this.name = name;
   }

   public static void validate(String name) {
      if (name.isEmpty()) {
         throw new IllegalArgumentException("A camera name can't be empty");
      }
   }
}
