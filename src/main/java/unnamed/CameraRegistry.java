/*
 * Hands one id straight to the sink, on the caller's thread.
 */
package unnamed;

public final class CameraRegistry {
   public static void offer(CameraCallbackSink sink, CameraId id) {
      sink.onCameraAvailable(id);
   }
}
