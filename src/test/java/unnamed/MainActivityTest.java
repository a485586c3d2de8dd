/*
 * Launches the launcher activity under Robolectric and checks the card from outside: attachment
 * and size, countdown timing, the frame ticker, tap-to-close, drag snapping, and camera callbacks
 * up to destroy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Resolves MAIN / LAUNCHER through the package manager and builds that activity with the extras.
    static ActivityController<? extends Activity> launch(Bundle extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolving through the package manager launches whatever the manifest marks as launcher;
        // callers cast it to MainActivity.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name).putExtras(extras);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
        // Drains work posted during setup before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MainActivity launchRing() throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("duration", 60000L);
        extras.putBoolean("ring", true);
        return (MainActivity) launch(extras).get();
    }

    static void touch(BreathTimerView card, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one single-pointer event straight to the card, with its down time equal to its
        // event time.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void launcherShowsTheRingCardCountingDownAndATapEndsIt() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity activity = launchRing();
        BreathTimerView card = activity.card;
        // Adding through the window manager attaches the card.
        assertTrue(card.isAttachedToWindow());
        assertTrue(card.ring);
        assertEquals(card.getViewWidth(), card.getWidth());
        assertEquals(card.getViewHeight(), card.getHeight());
        assertEquals(60000L, card.duration);
        // Bounds the end time by launch start and now, each plus 60 s.
        assertTrue(card.endTime >= before + 60000L && card.endTime <= System.currentTimeMillis() + 60000L);
        assertTrue(card.elapsedSeconds() < 1.0f);
        // The frame ticker stays posted while the card is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        touch(card, MotionEvent.ACTION_DOWN, 20, 20);
        // A one-pixel move stays under the slop, so this counts as a tap.
        touch(card, MotionEvent.ACTION_UP, 21, 20);
        assertNull(card.getParent());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing left scheduled shows the ticker stopped once the card left the window.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void dragPastTheSlopSnapsToTheNearerSide() throws Exception {
        MainActivity activity = launchRing();
        BreathTimerView card = activity.card;
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // 8 dp truncated to whole pixels, the margin the snap keeps from the screen edge.
        int inset = (int) (8.0f * card.density);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_MOVE, 10 + slop + 100, 10);
        // The card starts at x 0 and follows the whole finger movement, slop included, so x is
        // slop plus 100.
        assertEquals(slop + 100, card.layoutParams.x);
        touch(card, MotionEvent.ACTION_UP, 10 + slop + 100, 10);
        // Released right of centre, the card snaps to the right edge less its width and the inset,
        // and y snaps to the inset.
        assertEquals(screenWidth - card.getViewWidth() - inset, card.layoutParams.x);
        assertEquals(inset, card.layoutParams.y);

        touch(card, MotionEvent.ACTION_DOWN, 200, 10);
        // Moving left by the full screen width puts the card past the left edge, so it snaps to
        // the left inset.
        touch(card, MotionEvent.ACTION_MOVE, 200 - screenWidth, 10);
        touch(card, MotionEvent.ACTION_UP, 200 - screenWidth, 10);
        assertEquals(inset, card.layoutParams.x);
        // Neither drag counted as a tap.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void availableCamerasReachTheActivityUntilItIsDestroyed() throws Exception {
        ActivityController<? extends Activity> controller = launch(new Bundle());
        MainActivity activity = (MainActivity) controller.get();
        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Each added camera fires the registered availability callback; idling the looper delivers
        // them in order.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameraManager).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0", "1"), names(activity.cameras));
        // The listener rejects an empty name before it reaches cameras.
        assertThrows(IllegalArgumentException.class, () -> activity.cameraListener.onCameraAvailable(""));

        controller.destroy();
        shadowOf(cameraManager).addCamera("2", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the callback is unregistered, so camera 2 never arrives, and the card is
        // gone from its window.
        assertEquals(List.of("0", "1"), names(activity.cameras));
        assertNull(activity.card.getParent());
    }

    static List<String> names(List<CameraId> ids) {
        // Maps ids to their names so lists compare by value, since CameraId has no equals.
        List<String> names = new ArrayList<>();
        for (CameraId id : ids) {
            names.add(id.name);
        }
        return names;
    }
}
