/*
 * MainActivity implements it and stores each id in arrival order.
 */
package unnamed;

// Receives each camera that becomes available.
public interface CameraCallbackSink {
   void onCameraAvailable(CameraId id);
}
