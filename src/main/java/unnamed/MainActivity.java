/*
 * Turns every intent extra into a settings map, adds a BreathTimerView to the window manager as a
 * non-focusable overlay ending duration milliseconds from now, and registers a camera availability
 * callback that appends to cameras. A tap removes the card and finishes; onDestroy unregisters the
 * callback and removes the card only if it is still attached.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: shows the floating countdown card for the intent's duration and settings extras,
 * and keeps the cameras that become available.
 */
public final class MainActivity extends Activity implements BreathListener, SettingsSource, CameraCallbackSink {
   public final List<CameraId> cameras = new ArrayList<>();
   public BreathTimerView card;
   public CameraAvailabilityListener cameraListener;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Map<String, Object> settings = new HashMap<>();
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         for (String key : extras.keySet()) {
            // Values keep the type they were put with; no conversion happens here.
            settings.put(key, extras.get(key));
         }
      }
      // A missing duration gives 0, so the card ends the moment it is made.
      long duration = getIntent().getLongExtra("duration", 0L);
      WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
      // Top and start, so that x and y are the offsets that the card's drag and snap set.
      params.gravity = Gravity.TOP | Gravity.START;
      card = new BreathTimerView(this, System.currentTimeMillis() + duration, duration, settings, getWindowManager(), params, this, this);
      getWindowManager().addView(card, params);
      // The listener reports to this activity; registering with a null handler sends callbacks to
      // this thread's looper.
      cameraListener = new CameraAvailabilityListener(this);
      ((CameraManager) getSystemService(CAMERA_SERVICE)).registerAvailabilityCallback(cameraListener, null);
   }

   @Override
   public void onTap() {
      // Removing here leaves no parent, so onDestroy skips a second removal.
      getWindowManager().removeView(card);
      finish();
   }

   @Override
   public void onCameraAvailable(CameraId id) {
      // Kept in arrival order; a camera reported twice appears twice.
      cameras.add(id);
   }

   @Override
   protected void onDestroy() {
      ((CameraManager) getSystemService(CAMERA_SERVICE)).unregisterAvailabilityCallback(cameraListener);
      // The card's parent is cleared once it is removed.
      if (card.getParent() != null) {
         getWindowManager().removeView(card);
      }
      super.onDestroy();
   }
}
