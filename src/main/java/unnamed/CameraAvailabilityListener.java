/*
 * Relays camera-available events from CameraManager to CameraRegistry as a CameraId paired with
 * the stored sink.
 */
package unnamed;

import android.hardware.camera2.CameraManager;

public final class CameraAvailabilityListener extends CameraManager.AvailabilityCallback {
   public final CameraCallbackSink listener;

   public CameraAvailabilityListener(CameraCallbackSink listener) {

      super();
      this.listener = listener;
   }

   @Override
   public final void onCameraAvailable(String name) {

      // Calling getClass() throws NullPointerException on a null name.
      name.getClass();
      CameraId.validate(name);
      CameraId id = new CameraId(name);
      CameraRegistry.offer(this.listener, id);
   }
}
