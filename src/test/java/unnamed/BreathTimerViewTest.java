/*
 * Robolectric checks of BreathTimerView built with no window manager and no listeners: the static
 * breath curve, how the chosen figure sets the drawn width, the cup's ripple timing and the
 * colours read from the settings map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BreathTimerViewTest {

    static BreathTimerView card(Map<String, Object> settings) {
        // The card ends 45 s from now with a 60 s duration; null window manager and listeners are
        // enough for drawing and settings.
        return new BreathTimerView(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + 45000L, 60000L, settings,
                null, new WindowManager.LayoutParams(), null, null);
    }

    // Draws the card, so that each figure's drawing runs.
    static int drawnWidth(Map<String, Object> settings) {
        BreathTimerView card = card(settings);
        card.draw(new Canvas(Bitmap.createBitmap(card.getViewWidth(), card.getViewHeight(), Bitmap.Config.ARGB_8888)));
        return card.getViewWidth();
    }

    @Test
    public void breathingCycleInhalesHoldsExhalesAndWrapsNegativeTime() {
        // Assertions fix the phase label and value at 2, 5 and 15 s; -1 s must equal 18 s, so
        // negative time wraps into one 19-second cycle.
        BreathState inhale = BreathTimerView.breathAt(2.0f);
        assertEquals("吸气", inhale.second);
        assertEquals(0.5f, inhale.first, 1e-6f);
        BreathState hold = BreathTimerView.breathAt(5.0f);
        assertEquals("屏住", hold.second);
        // The hold sits at exactly 1.0, hence the zero tolerance.
        assertEquals(1.0f, hold.first, 0.0f);
        BreathState exhale = BreathTimerView.breathAt(15.0f);
        assertEquals("呼气", exhale.second);
        assertEquals(0.5f, exhale.first, 1e-6f);
        BreathState wrapped = BreathTimerView.breathAt(-1.0f);
        assertEquals("呼气", wrapped.second);
        assertEquals(BreathTimerView.breathAt(18.0f).first, wrapped.first, 1e-6f);
    }

    @Test
    public void ringWinsOverSandglassAndTheCardWidthFollowsTheFigure() {
        Map<String, Object> both = new HashMap<>();
        both.put("ring", true);
        both.put("sandglass", true);
        Map<String, Object> sandglass = new HashMap<>();
        sandglass.put("sandglass", true);
        BreathTimerView ringCard = card(both);
        // With both flags set, ring is what the card takes.
        assertTrue(ringCard.ring);
        int ring = drawnWidth(both);
        int hourglass = drawnWidth(sandglass);
        int cup = drawnWidth(new HashMap<>());
        // The ring is 44 dp wide, the hourglass 24 dp and the cup about 26.5 dp.
        assertEquals(20.0f * ringCard.density, ring - hourglass, 1.0f);
        assertTrue(cup > hourglass && cup < ring);
    }

    @Test
    public void cupRippleShowsWithinASecondOfAWholeSecondCountdown() {
        // 44.5 s from the end puts the countdown half a second off a whole second.
        BreathTimerView card = new BreathTimerView(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + 44500L, 60000L,
                new HashMap<>(), null, new WindowManager.LayoutParams(), null, null);
        int[] ovals = {0};
        card.draw(new Canvas(Bitmap.createBitmap(card.getViewWidth(), card.getViewHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawOval(RectF oval, Paint paint) {
                ovals[0]++;
                super.drawOval(oval, paint);
            }
        });
        // Shadow, water surface and its edge, rim and its edge, inner rim, then the ripple.
        assertEquals(7, ovals[0]);
    }

    @Test
    public void settingsColoursFollowDarkAndKeepALongsLow32Bits() {
        Map<String, Object> settings = new HashMap<>();
        settings.put("dark", true);
        // A String "true" for ring is stored as given; the assertion below shows the card doesn't
        // take it as on.
        settings.put("ring", "true");
        // A Long is cut to its low 32 bits: 0x80112233L becomes the negative int 0x80112233.
        settings.put("sand", 0x80112233L);
        BreathTimerView card = card(settings);
        assertEquals(0xFF181C1E, card.surfaceColor);
        assertEquals(0xFF2E353A, card.outlineColor);
        assertEquals(0xFFE8EDF0, card.inkColor);
        // The time text follows the ink colour.
        assertEquals(0xFFE8EDF0, card.timePaint.getColor());
        assertEquals(0x80112233, card.sandColor);
        assertFalse(card.ring);

        settings.put("dark", false);
        // The card keeps this same map, not a copy: changing it then calling applySettings
        // switches to the non-dark colours.
        card.applySettings();
        assertEquals(0xFFFFFFFF, card.surfaceColor);
        assertEquals(0xFFE3E9EE, card.outlineColor);
        assertEquals(0xFF1F2A30, card.inkColor);
    }
}
