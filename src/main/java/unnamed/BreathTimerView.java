/*
 * Draws a floating countdown card for a window-manager overlay: the time left as mm:ss beside one
 * of three figures picked from a settings map, which are a progress ring with a pulsing ball, a
 * sand glass, or a cup with a straw. The constructor sets default colors and paints, then
 * applySettings lays the map's flags and colors over them. attaching the view posts a FrameTicker
 * and detaching removes it. Each onDraw works out the time left from endTime, duration and the
 * system clock, so the picture depends only on those three. Touches drag the window by writing the
 * shared layoutParams and calling updateViewLayout, snap it to a side when released, and report a
 * plain tap to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The view must be shown through the windowManager and layoutParams passed to the constructor,
 * because dragging and snapping write new x and y into that same params object and hand it back to
 * updateViewLayout.
 */
public final class BreathTimerView extends View {

    // Per ring: inner radius factor, outer radius factor, alpha.
    public static final float[][] GLOW_RINGS = {new float[]{0.9f, 1.2f, 0.19f}, new float[]{0.945f, 1.1f, 0.27f}, new float[]{0.974f, 1.045f, 0.44f}};

    // Outer radius factor, alpha, inner radius factor.
    public static final float[] CORE_GLOW = {1.46f, 0.115f, 0.88f};

    /**
     * Raw screen position of the finger at ACTION_DOWN. Move events measure their offset from
     * here.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Window x and y in layoutParams at ACTION_DOWN. Dragging adds the finger's offset to these.
     */
    public int downX;
    public int downY;
    /**
     * Set once a move passes touchSlop and cleared only on the next ACTION_DOWN. It decides
     * whether releasing snaps the window or counts as a tap.
     */
    public boolean dragging;
    public boolean finished;
    /**
     * Filled by applySettings. onDraw checks ring before sandglass, so ring wins when both are
     * set, and the cup is drawn when neither is set.
     */
    public boolean dark;
    public boolean sandglass;
    public boolean ring;
    /**
     * Wall-clock end time in milliseconds, compared with System.currentTimeMillis. duration is the
     * full countdown in milliseconds.
     */
    public long endTime;
    public long duration;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final BreathListener listener;
    public final SettingsSource settingsSource;
    public final float density;
    /**
     * Read by applySettings through settingColor and the Boolean flags. A key that is missing or
     * has the wrong type falls back to a default.
     */
    public Map settings;
    /**
     * Color fields start as the constructor defaults, and applySettings can replace each one with
     * a number from settings. onDraw reads them anew on every draw.
     */
    public int ringArcColor;
    public int ringArcWarmColor;
    public int ringBallColor;
    public int ringBallWarmColor;
    public int ringInkColor;
    public int ringInkWarmColor;
    public int surfaceColor;
    public int outlineColor;
    public int inkColor;
    public int sandColor;
    public int sandOutlineColor;
    public int sandGlassColor;
    public int cupShadowColor;
    public int cupGlassColor;
    public int cupGlassHiColor;
    public int cupEdgeColor;
    public int cupWater1Color;
    public int cupWater2Color;
    public int cupWater3Color;
    public int cupWater4Color;
    public int cupSurfColor;
    public int cupBubbleColor;
    public int cupTubeColor;
    public int cupTubeEdgeColor;
    public int cupTubeHiColor;
    /**
     * These three are never read from settings.
     */
    public final int rimHighlightColor;
    public final int waterSheenColor;
    public final int clearColor;
    /**
     * All sizes are dp values multiplied by density, so they are in pixels.
     */
    public final float cardHeight;
    public final float cornerRadius;
    public final float paddingStart;
    public final float textGap;
    public final float figureSize;
    public final float margin;
    public final float ringSize;
    public final Paint timePaint;
    public final Paint labelPaint;
    public final Paint cardPaint;
    public final Paint cardStrokePaint;
    public final Paint cupShadowPaint;
    public final Paint glassPaint;
    public final Paint sandPaint;
    public final Paint grainPaint;
    public final Paint outlinePaint;
    public final Paint glassHighlightPaint;
    public final Paint waterPaint;
    public final Paint surfacePaint;
    public final Paint surfaceStrokePaint;
    public final Paint sheenPaint;
    public final Paint bubblePaint;
    public final Paint rimPaint;
    public final Paint tubePaint;
    public final Paint tubeStrokePaint;
    public final Paint tubeEdgePaint;
    public final Paint tubeWaterPaint;
    public final Paint tubeWaterEdgePaint;
    public final Paint tubeHighlightPaint;
    public final Paint ripplePaint;
    public final Paint ringTrackPaint;
    public final Paint tickPaint;
    public final Paint ringArcPaint;
    public final Paint ringDotPaint;
    public final Paint ballPaint;
    public final Paint glowPaint;
    public final Paint corePaint;
    /**
     * Rectangles reused by onDraw through set() on each draw.
     */
    public final RectF cardRect;
    public final RectF surfaceRect;
    public final RectF rimRect;
    public final RectF innerRimRect;
    public final RectF rippleRect;
    public final int touchSlop;
    /**
     * Posted when the view is attached and removed when it is detached.
     */
    public final FrameTicker ticker;

    /**
     * applySettings runs at its call below, after timePaint, cardPaint and cardStrokePaint exist,
     * because it writes colors into those three. It also reads the default color fields as
     * fallbacks, so those defaults must be assigned before that call.
     */
    public BreathTimerView(Context context, long endTime, long duration, Map settings, WindowManager windowManager, WindowManager.LayoutParams layoutParams, BreathListener listener, SettingsSource settingsSource) {
        super(context);
        this.endTime = endTime;
        this.duration = duration;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.listener = listener;
        this.settingsSource = settingsSource;
        // Scale from dp to pixels for every size below.
        this.density = getResources().getDisplayMetrics().density;
        this.settings = settings;
        this.ringArcColor = Color.parseColor("#1E86A8");
        this.ringArcWarmColor = Color.parseColor("#D67020");
        this.ringBallColor = Color.parseColor("#248CAF");
        this.ringBallWarmColor = Color.parseColor("#FFA656");
        this.ringInkColor = Color.parseColor("#0B2A33");
        this.ringInkWarmColor = Color.parseColor("#BA5810");
        this.surfaceColor = Color.WHITE;
        this.outlineColor = Color.parseColor("#E3E9EE");
        this.inkColor = Color.parseColor("#1F2A30");
        this.sandColor = Color.parseColor("#1C7A55");
        this.sandOutlineColor = Color.parseColor("#68766F");
        this.sandGlassColor = Color.WHITE;
        this.cupShadowColor = Color.argb(14, 11, 42, 51);
        this.cupGlassColor = Color.argb(133, 255, 255, 255);
        this.cupGlassHiColor = Color.argb(102, 255, 255, 255);
        this.cupEdgeColor = Color.argb(117, 120, 175, 196);
        this.cupWater1Color = Color.parseColor("#DEF4FD");
        this.cupWater2Color = Color.parseColor("#6ACDEC");
        this.cupWater3Color = Color.parseColor("#24A0C8");
        this.cupWater4Color = Color.parseColor("#0E6D92");
        this.cupSurfColor = Color.argb(217, 255, 255, 255);
        this.cupBubbleColor = Color.argb(158, 255, 255, 255);
        this.cupTubeColor = Color.argb(168, 255, 255, 255);
        this.cupTubeEdgeColor = Color.argb(140, 120, 175, 196);
        this.cupTubeHiColor = Color.argb(217, 255, 255, 255);
        this.rimHighlightColor = Color.argb(115, 255, 255, 255);
        this.waterSheenColor = Color.argb(56, 255, 255, 255);
        this.clearColor = Color.argb(0, 255, 255, 255);
        this.cardHeight = 56.0f * density;
        this.cornerRadius = 2.0f * density;
        this.paddingStart = 14.0f * density;
        this.textGap = 10.0f * density;
        this.figureSize = 34.0f * density;
        this.margin = 8.0f * density;
        this.ringSize = 44.0f * density;
        this.timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timePaint.setColor(this.inkColor);
        this.timePaint.setTextSize(17.0f * density);
        this.timePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Tabular figures give all digits the same width, so the mm:ss text keeps its width as it
        // counts down.
        this.timePaint.setFontFeatureSettings("tnum");
        this.timePaint.setLetterSpacing(-0.005882353f);
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setTextSize(12.0f * density);
        this.labelPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.labelPaint.setLetterSpacing(0.11666667f);
        this.cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cardPaint.setColor(this.surfaceColor);
        // Blur of 6dp, pushed down by cornerRadius (2dp), at alpha 38 of 255.
        this.cardPaint.setShadowLayer(6.0f * density, 0.0f, this.cornerRadius, Color.argb(38, 0, 0, 0));
        this.cardStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cardStrokePaint.setStyle(Paint.Style.STROKE);
        this.cardStrokePaint.setStrokeWidth(density * 1.0f);
        this.cardStrokePaint.setColor(this.outlineColor);
        // Software layer so the card's shadow layer is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // At this point the paints created below are still null. applySettings touches none of
        // them.
        applySettings();
        this.cupShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.grainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.glassHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.surfacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.surfaceStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.surfaceStrokePaint.setStyle(Paint.Style.STROKE);
        this.sheenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rimPaint.setStyle(Paint.Style.STROKE);
        this.tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeStrokePaint.setStyle(Paint.Style.STROKE);
        this.tubeEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeEdgePaint.setStyle(Paint.Style.STROKE);
        this.tubeWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeWaterEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeWaterEdgePaint.setStyle(Paint.Style.STROKE);
        this.tubeHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tubeHighlightPaint.setStyle(Paint.Style.STROKE);
        this.ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ripplePaint.setStyle(Paint.Style.STROKE);
        this.ringTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringTrackPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.ringArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringArcPaint.setStyle(Paint.Style.STROKE);
        this.ringDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cardRect = new RectF();
        this.surfaceRect = new RectF();
        this.rimRect = new RectF();
        this.innerRimRect = new RectF();
        this.rippleRect = new RectF();
        // Distance in pixels a finger has to move before onTouchEvent treats the gesture as a
        // drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.ticker = new FrameTicker(5, this);
    }

    // Box breathing cycle: 4 s inhale, 7 s hold, 8 s exhale.
    public static BreathState breathAt(float seconds) {
        // Java's % keeps the sign of a negative input, so the next step wraps it into 0 to 19. For
        // example, -1 becomes 18.
        float inCycle = seconds % 19.0f;
        if (inCycle < 0.0f) {
            inCycle += 19.0f;
        }
        // The first value is the figure's fill level from 0 to 1. For inCycle 2 it is
        // easeInOutQuad(0.5) = 0.5.
        if (inCycle < 4.0f) {
            return new BreathState(easeInOutQuad(inCycle / 4.0f), "吸气");
        }
        float afterInhale = inCycle - 4.0f;
        if (afterInhale < 7.0f) {
            return new BreathState(1.0f, "屏住");
        }
        float afterHold = afterInhale - 7.0f;
        // The level falls from 1 back to 0. For example, seconds 13 gives afterInhale 9 and
        // afterHold 2, so the level is 1 - easeInOutQuad(0.25) = 0.875.
        if (afterHold < 8.0f) {
            return new BreathState(1.0f - easeInOutQuad(afterHold / 8.0f), "呼气");
        }
        return new BreathState(0.0f, "放松");
    }

    // Cup outline in the 300-unit design space, shrunk by the given inset.
    public static Path cupPath(float inset) {
        float halfWidth = 70.0f - inset;
        // The base shrinks 1.2 times as fast as the sides. Inset 2 gives a base half width of 42.6
        // against 68 at the top.
        float bottomHalfWidth = 45.0f - 1.2f * inset;
        float top = 56.0f + inset;
        float bottom = 196.0f - inset;
        Path path = new Path();
        float left = 150.0f - halfWidth;
        path.moveTo(scaleX(left), top);
        path.lineTo(scaleX(left), 119.0f);
        path.quadTo(scaleX(left), bottom, scaleX(150.0f - bottomHalfWidth), bottom);
        path.lineTo(scaleX(bottomHalfWidth + 150.0f), bottom);
        float right = halfWidth + 150.0f;
        path.quadTo(scaleX(right), bottom, scaleX(right), 119.0f);
        path.lineTo(scaleX(right), top);
        path.close();
        return path;
    }

    /**
     * Quadratic ease in and out, with no clamping. 0.25 maps to 0.125 and 0.75 maps to 0.875. Both
     * branches give 0.5 at 0.5, so the curve has no jump.
     */
    public static float easeInOutQuad(float f) {
        if (f < 0.5f) {
            return 2.0f * f * f;
        }
        return 1.0f - (float) Math.pow(f * -2.0f + 2.0f, 2.0) / 2.0f;
    }

    // Half width of the cup body at the given height.
    public static float cupHalfWidth(float y) {
        if (y <= 119.0f) {
            return 70.0f;
        }
        if (y >= 196.0f) {
            return 45.0f;
        }
        // t goes from 0 at y 119 to 1 at y 196. For y 176.75, sqrt(0.25) = 0.5 gives t 0.5 and a
        // half width of 70 - 25 × 0.25 = 63.75.
        float t = 1.0f - (float) Math.sqrt((196.0f - y) / 77.0f);
        return t * t * -25.0f + 70.0f;
    }

    /**
     * Only the ring layout's second text line uses it.
     */
    private final String getBreathLabel() {
        // The label follows the breathing phase from the countdown's start.
        return breathAt(elapsedSeconds()).second;
    }

    /**
     * Ring mode uses a 44dp square. The cup and the sand glass share the 34dp figure height.
     */
    private final float getFigureH() {
        if (this.ring) {
            return this.ringSize;
        }
        return this.figureSize;
    }

    private final float getFigureW() {
        if (this.ring) {
            return this.ringSize;
        }
        if (this.sandglass) {
            return this.density * 24.0f;
        }
        // The cup is 148 wide for every 190 tall, about 26.5dp for a 34dp figure.
        return this.figureSize * 148.0f / 190.0f;
    }

    private final float getTextW() {
        // The reserved width is measured from fixed strings, not from the live text, so the window
        // width stays the same while the time and label change.
        return Math.max(this.timePaint.measureText("00:00"), this.labelPaint.measureText("屏住"));
    }

    /**
     * Blends each ARGB channel linearly and truncates it to an int. fraction is limited to 0..1.
     * Blending red 30 into 214 at 0.5 gives 122.
     */
    public static int blendColor(int from, int to, float fraction) {
        float t = MathUtil.clamp(fraction, 0.0f, 1.0f);
        float inverse = 1.0f - t;
        float alpha = Color.alpha(from) * inverse;
        int a = MathUtil.clampInt((int) (Color.alpha(to) * t + alpha), 0, 255);
        float red = Color.red(from) * inverse;
        int r = MathUtil.clampInt((int) (Color.red(to) * t + red), 0, 255);
        float green = Color.green(from) * inverse;
        int g = MathUtil.clampInt((int) (Color.green(to) * t + green), 0, 255);
        float blue = Color.blue(from) * inverse;
        return Color.argb(a, r, g, MathUtil.clampInt((int) (Color.blue(to) * t + blue), 0, 255));
    }

    // Narrows x around the center line at 150.
    public static float scaleX(float f) {
        // 80 maps to 96.8 and 220 maps to 203.2. The center 150 stays put.
        return (f - 150.0f) * 0.76f + 150.0f;
    }

    /**
     * Replaces the color's alpha, keeping its RGB. alpha is limited to 0..1 and rounded, so 0.5
     * becomes 128.
     */
    public static int withAlpha(float alpha, int color) {
        return Color.argb((int) (MathUtil.clamp(alpha, 0.0f, 1.0f) * 255.0f + 0.5f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Can be called again to apply a new map. Most colors fall back to their current field value,
     * so an override stays after its key is gone. Surface, outline and ink are instead rebuilt
     * from the dark flag on every call.
     */
    public final void applySettings() {
        Object darkValue = this.settings.get("dark");
        Boolean ringFlag = null;
        Boolean darkFlag;
        if (darkValue instanceof Boolean) {
            darkFlag = (Boolean) darkValue;
        } else {
            darkFlag = null;
        }
        // A missing flag, or a value that is not a Boolean, counts as false. The same holds for
        // sandglass and ring.
        this.dark = darkFlag != null ? darkFlag.booleanValue() : false;
        Object sandglassValue = this.settings.get("sandglass");
        Boolean sandglassFlag;
        if (sandglassValue instanceof Boolean) {
            sandglassFlag = (Boolean) sandglassValue;
        } else {
            sandglassFlag = null;
        }
        this.sandglass = sandglassFlag != null ? sandglassFlag.booleanValue() : false;
        Object ringValue = this.settings.get("ring");
        if (ringValue instanceof Boolean) {
            ringFlag = (Boolean) ringValue;
        }
        this.ring = ringFlag != null ? ringFlag.booleanValue() : false;
        // The ring, cup and sand colors change only when settings holds a number for their key.
        this.ringArcColor = settingColor(this.ringArcColor, "ringArc");
        this.ringArcWarmColor = settingColor(this.ringArcWarmColor, "ringArcWarm");
        this.ringBallColor = settingColor(this.ringBallColor, "ringBall");
        this.ringBallWarmColor = settingColor(this.ringBallWarmColor, "ringBallWarm");
        this.ringInkColor = settingColor(this.ringInkColor, "ringInk");
        this.ringInkWarmColor = settingColor(this.ringInkWarmColor, "ringInkWarm");
        // The surface default depends on dark: a dark grey when dark is set, white otherwise.
        this.surfaceColor = settingColor(this.dark ? Color.parseColor("#181C1E") : Color.WHITE, "surface");
        this.outlineColor = settingColor(Color.parseColor(this.dark ? "#2E353A" : "#E3E9EE"), "outline");
        this.inkColor = settingColor(Color.parseColor(this.dark ? "#E8EDF0" : "#1F2A30"), "ink");
        // These three paints were built in the constructor, so new colors must be pushed into them
        // here. The other colors are read from fields while drawing.
        this.cardPaint.setColor(this.surfaceColor);
        this.cardStrokePaint.setColor(this.outlineColor);
        this.timePaint.setColor(this.inkColor);
        this.cupShadowColor = settingColor(this.cupShadowColor, "cupShadow");
        this.cupGlassColor = settingColor(this.cupGlassColor, "cupGlass");
        this.cupGlassHiColor = settingColor(this.cupGlassHiColor, "cupGlassHi");
        this.cupEdgeColor = settingColor(this.cupEdgeColor, "cupEdge");
        this.cupWater1Color = settingColor(this.cupWater1Color, "cupW1");
        this.cupWater2Color = settingColor(this.cupWater2Color, "cupW2");
        this.cupWater3Color = settingColor(this.cupWater3Color, "cupW3");
        this.cupWater4Color = settingColor(this.cupWater4Color, "cupW4");
        this.cupSurfColor = settingColor(this.cupSurfColor, "cupSurf");
        this.cupBubbleColor = settingColor(this.cupBubbleColor, "cupBub");
        this.cupTubeColor = settingColor(this.cupTubeColor, "cupTube");
        this.cupTubeEdgeColor = settingColor(this.cupTubeEdgeColor, "cupTubeEdge");
        this.cupTubeHiColor = settingColor(this.cupTubeHiColor, "cupTubeHi");
        this.sandColor = settingColor(this.sandColor, "sand");
        this.sandOutlineColor = settingColor(this.sandOutlineColor, "sandOutline");
        this.sandGlassColor = settingColor(this.sandGlassColor, "sandGlass");
    }

    /**
     * Accepts any Number and keeps only its intValue. A Long holding ARGB bits keeps its low 32
     * bits, and a Double such as 1.5 becomes 1. Any other type, or a missing key, returns
     * fallback.
     */
    public final int settingColor(int fallback, String key) {
        Object obj = this.settings.get(key);
        Number number;
        if (obj instanceof Number) {
            number = (Number) obj;
        } else {
            number = null;
        }
        if (number != null) {
            return number.intValue();
        }
        return fallback;
    }

    /**
     * Seconds since the countdown's start. For example, a duration of 60000 with 45000 ms left
     * gives 15. It is clamped at 0 and keeps growing after endTime.
     */
    public final float elapsedSeconds() {
        // left turns negative after endTime, which makes f grow past duration / 1000.
        long left = this.endTime - System.currentTimeMillis();
        float f = (this.duration - left) / 1000.0f;
        if (f < 0.0f) {
            return 0.0f;
        }
        return f;
    }

    /**
     * 8dp margin above and below a 56dp card, 72dp in all, truncated to whole pixels.
     */
    public final int getViewHeight() {
        return (int) (this.margin * 2.0f + this.cardHeight);
    }

    /**
     * From left to right: margin, padding, figure, gap, widest text, padding, margin. In ring mode
     * that is 16 + 14 + 44 + 10 + 14 = 98dp plus the text width.
     */
    public final int getViewWidth() {
        float margins = this.margin * 2.0f;
        float padding = this.paddingStart;
        return (int) (margins + padding + getFigureW() + this.textGap + getTextW() + padding);
    }

    // Moves the window to the nearer horizontal edge and keeps it on screen.
    public final void snapToEdge() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The 8dp gap is kept from the screen edges.
        int inset = (int) (8.0f * this.density);
        int right = displayMetrics.widthPixels - getViewWidth() - inset;
        // On a screen narrower than the view plus two gaps, the right limit falls below the gap,
        // so the window is pinned at the gap instead.
        int maxX = right < inset ? inset : right;
        int bottom = displayMetrics.heightPixels - getViewHeight() - inset;
        int maxY = bottom < inset ? inset : bottom;
        WindowManager.LayoutParams params = this.layoutParams;
        int x = params.x;
        // The side is chosen from the view's center. On a 1080-pixel-wide screen with a 300-pixel
        // view at x 300, the center is at 450, which is below 540, so the view moves to the left
        // gap.
        params.x = getViewWidth() / 2 + x < displayMetrics.widthPixels / 2 ? inset : maxX;
        // Vertical position is only limited to lie between the gaps, never snapped.
        params.y = MathUtil.clampInt(params.y, inset, maxY);
        try {
            this.windowManager.updateViewLayout(this, params);
        } catch (IllegalArgumentException e) {
            // The view is no longer attached to the window manager.
        }
    }

    /**
     * Fills a circle of radius outer with a radial gradient. The gradient is clear out to inner,
     * rises to alpha at a peak stop, then fades to clear at outer. It draws nothing if outer is
     * not larger than inner or alpha is not above 0.
     */
    public final void drawGlow(Canvas canvas, float cx, float cy, float inner, float outer, int color, float alpha, float falloff) {
        if (!(outer <= inner) && !(alpha <= 0.0f)) {
            // Limiting falloff keeps the peak stop strictly between start and 1, so the stops
            // always increase.
            float spread = MathUtil.clamp(falloff, 0.02f, 0.98f);
            float start = inner / outer;
            // Clear keeps the color's RGB with alpha zeroed, so the fade only changes alpha
            // instead of blending toward another hue.
            int clear = 0xffffff & color;
            int[] colors = {clear, clear, withAlpha(alpha, color), clear};
            // For inner 8.8, outer 14.6 and falloff 0.22: start is about 0.603, and the peak is at
            // 0.603 + 0.397 × 0.22, about 0.690.
            float[] stops = {0.0f, start, (1.0f - start) * spread + start, 1.0f};
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            RadialGradient gradient = new RadialGradient(cx, cy, outer, colors, stops, mode);
            Paint paint = this.glowPaint;
            paint.setShader(gradient);
            canvas.drawCircle(cx, cy, outer, paint);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The ticker starts only while the view is attached. onDetachedFromWindow removes it
        // again.
        post(this.ticker);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(this.ticker);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Left x of the cup, 96.8. Only the cup branch uses it.
        float cupLeft = scaleX(80.0f);
        super.onDraw(canvas);
        float width = getViewWidth();
        float margin = this.margin;
        float cardHeight = this.cardHeight;
        RectF cardRect = this.cardRect;
        // The card is inset by margin on every side. The space left around it holds the card's
        // shadow.
        cardRect.set(margin, margin, width - margin, margin + cardHeight);
        Paint cardPaint = this.cardPaint;
        float corner = this.cornerRadius;
        canvas.drawRoundRect(cardRect, corner, corner, cardPaint);
        canvas.drawRoundRect(cardRect, corner, corner, this.cardStrokePaint);
        // Rounding the seconds up means 200 ms left still shows 00:01, and 00:00 appears only at
        // or after endTime. For example, 59001 ms gives 60, shown as 01:00.
        long millisLeft = this.endTime - System.currentTimeMillis();
        int secondsLeft;
        if (millisLeft <= 0L) {
            secondsLeft = 0;
        } else {
            secondsLeft = (int) Math.ceil(millisLeft / 1000.0);
        }
        if (secondsLeft < 0) {
            secondsLeft = 0;
        }
        long total = this.duration;
        // A zero or negative duration is treated as 1 ms so the division below cannot divide by
        // zero.
        if (total < 1L) {
            total = 1L;
        }
        // fill is the fraction left, counted in whole seconds. With duration 60000 and 45 seconds
        // left, fill is 0.75 and used is 0.25. If rounding up pushes it past 1, as with 1400 ms
        // left of 1500, it is capped at 1.
        float fill = MathUtil.clamp(secondsLeft * 1000.0f / total, 0.0f, 1.0f);
        // The continuous value, so the cup's bubbles and ripple move within each second.
        float elapsed = elapsedSeconds();
        float used = 1.0f - fill;
        float progress = MathUtil.clamp(used, 0.0f, 1.0f);
        float figureX = margin + this.paddingStart;
        // The figure starts after the padding and is centered vertically in the card.
        float figureY = (cardHeight - getFigureH()) / 2.0f + margin;
        boolean ring = this.ring;
        float density = this.density;
        if (ring) {
            float half = this.ringSize / 2.0f;
            float cx = figureX + half;
            float cy = half + figureY;
            // An 18dp radius inside the 44dp ring box, leaving 4dp for the stroke, the end dot and
            // the glow.
            float ringRadius = 18.0f * density;
            // Colors turn warm over the last 18 % of the countdown.
            float warmth = MathUtil.clamp((progress - 0.82f) / 0.18f, 0.0f, 1.0f);
            int arcColor = blendColor(this.ringArcColor, this.ringArcWarmColor, warmth);
            int ballColor = blendColor(this.ringBallColor, this.ringBallWarmColor, warmth);
            int glowColor = blendColor(ballColor, arcColor, 0.5f);
            // sweep is the part of the countdown still left, so the arc shrinks as time passes.
            float sweep = MathUtil.clamp(1.0f - progress, 0.0f, 1.0f);
            Paint track = this.ringTrackPaint;
            track.setStrokeWidth(1.4f * density);
            track.setColor(withAlpha(0.11f, arcColor));
            canvas.drawCircle(cx, cy, ringRadius, track);
            // Twelve ticks, 30 degrees apart, starting at the top. Ticks with an index below sweep
            // × 12 are lit, and the lit tick at floor(sweep × 12) is longer and brighter. For
            // sweep 0.3, ticks 0 to 3 are lit and tick 3 is the marked one. When the value is a
            // whole number, as at full sweep, no tick is marked.
            float ticks = sweep * 12.0f;
            for (int tick = 0; tick < 12; tick++) {
                float angle = (float) (tick * (Math.PI / 6) - Math.PI / 2);
                boolean lit = tick < ticks;
                boolean current = lit && (int) Math.floor(ticks) == tick;
                float alpha = lit ? current ? 0.52f : 0.16f : 0.05f;
                float length = lit ? current ? 4.8f : 3.2f : 2.2f;
                // Ticks run from 14dp inward, inside the 18dp track.
                float outer = 14.0f * density;
                float inner = outer - length * density;
                int color = withAlpha(alpha, arcColor);
                Paint tickPaint = this.tickPaint;
                tickPaint.setColor(color);
                tickPaint.setStrokeWidth((current ? 1.3f : 1.0f) * density);
                double d = angle;
                canvas.drawLine((float) Math.cos(d) * outer + cx, (float) Math.sin(d) * outer + cy,
                        (float) Math.cos(d) * inner + cx, (float) Math.sin(d) * inner + cy, tickPaint);
            }
            // Skips the arc and its end dot once the sweep is almost zero.
            if (sweep > 8.0E-4f) {
                Paint arc = this.ringArcPaint;
                arc.setStrokeWidth(density * 2.2f);
                arc.setStrokeCap(Paint.Cap.ROUND);
                arc.setColor(arcColor);
                // Starts at -90 degrees, the top, and sweeps clockwise by the fraction left.
                canvas.drawArc(new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius), -90.0f, sweep * 360.0f, false, arc);
                Paint dot = this.ringDotPaint;
                dot.setColor(arcColor);
                // The same end angle in radians, so the dot sits at the arc's tip.
                double d = (float) (sweep * (2 * Math.PI) - Math.PI / 2);
                canvas.drawCircle((float) Math.cos(d) * ringRadius + cx, (float) Math.sin(d) * ringRadius + cy, 2.6f * density, dot);
            }
            // The breathing level from 0 to 1 sets the ball's size. The radius runs from 6.2dp to
            // 7.285dp. A level of 0.5 gives about 6.74dp.
            Number breath = breathAt(elapsed).first;
            float ballRadius = (breath.floatValue() * 1.085f + 6.2f) * density;
            float[] core = CORE_GLOW;
            // Drawing order sets the layers: the soft glow behind, then the ball, then the edge
            // glows, then the core dot on top.
            drawGlow(canvas, cx, cy, ballRadius * core[2], ballRadius * core[0], glowColor, core[1], 0.22f);
            // The ball is faint at its center, brightest at 95% of its radius, and clear at the
            // rim. Dark mode raises every alpha, and warmth raises the rim alpha further.
            int[] colors = {withAlpha(this.dark ? 0.03f : 0.018f, ballColor), withAlpha(this.dark ? 0.085f : 0.055f, ballColor),
                    withAlpha(this.dark ? 0.1f * warmth + 0.18f : warmth * 0.14f + 0.14f, ballColor), withAlpha(0.035f, ballColor), withAlpha(0.0f, ballColor)};
            float[] stops = {0.0f, 0.7f, 0.95f, 0.985f, 1.0f};
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            RadialGradient radialGradient = new RadialGradient(cx, cy, ballRadius, colors, stops, tileMode);
            Paint ball = this.ballPaint;
            ball.setShader(radialGradient);
            canvas.drawCircle(cx, cy, ballRadius, ball);
            for (int i = 0; i < 3; i++) {
                float[] glow = GLOW_RINGS[i];
                drawGlow(canvas, cx, cy, ballRadius * glow[0], glow[1] * ballRadius, glowColor, glow[2], 0.45f);
            }
            // The core's alpha follows the breathing level, from 0.14 up to 0.52.
            int coreColor = withAlpha(breath.floatValue() * 0.38f + 0.14f, ballColor);
            Paint corePaint = this.corePaint;
            corePaint.setColor(coreColor);
            canvas.drawCircle(cx, cy, ballRadius * 0.22f, corePaint);
        } else {
            boolean sandglass = this.sandglass;
            Paint glassPaint = this.glassPaint;
            Paint outlinePaint = this.outlinePaint;
            if (sandglass) {
                float figureW = getFigureW();
                float figureH = getFigureH();
                canvas.save();
                canvas.translate(figureX, figureY);
                // The path below is laid out in a 120 by 168 design box. Stroke widths set inside
                // it are scaled with it.
                canvas.scale(figureW / 120.0f, figureH / 168.0f);
                Path hourglass = new Path();
                // The outline spans x 22 to 98 and y 16 to 152, with a neck between y 80 and 88.
                hourglass.moveTo(32.0f, 16.0f);
                hourglass.lineTo(88.0f, 16.0f);
                hourglass.arcTo(new RectF(78.0f, 16.0f, 98.0f, 36.0f), 270.0f, 90.0f, false);
                hourglass.lineTo(98.0f, 58.0f);
                hourglass.cubicTo(98.0f, 70.0f, 78.0f, 76.0f, 67.0f, 80.0f);
                hourglass.cubicTo(64.5f, 81.2f, 64.5f, 86.8f, 67.0f, 88.0f);
                hourglass.cubicTo(78.0f, 92.0f, 98.0f, 98.0f, 98.0f, 110.0f);
                hourglass.lineTo(98.0f, 142.0f);
                hourglass.arcTo(new RectF(78.0f, 132.0f, 98.0f, 152.0f), 0.0f, 90.0f, false);
                hourglass.lineTo(32.0f, 152.0f);
                hourglass.arcTo(new RectF(22.0f, 132.0f, 42.0f, 152.0f), 90.0f, 90.0f, false);
                hourglass.lineTo(22.0f, 110.0f);
                hourglass.cubicTo(22.0f, 98.0f, 42.0f, 92.0f, 53.0f, 88.0f);
                hourglass.cubicTo(55.5f, 86.8f, 55.5f, 81.2f, 53.0f, 80.0f);
                hourglass.cubicTo(42.0f, 76.0f, 22.0f, 70.0f, 22.0f, 58.0f);
                hourglass.lineTo(22.0f, 26.0f);
                hourglass.arcTo(new RectF(22.0f, 16.0f, 42.0f, 36.0f), 180.0f, 90.0f, false);
                hourglass.close();
                glassPaint.setColor(withAlpha(0.55f, this.sandGlassColor));
                canvas.drawPath(hourglass, glassPaint);
                // Sand and grains are clipped to the glass. The restore further down removes the
                // clip before the outline is stroked over them.
                canvas.save();
                canvas.clipPath(hourglass);
                float sand = MathUtil.clamp(fill, 0.0f, 1.0f);
                int sandColor = this.sandColor;
                Paint sandPaint = this.sandPaint;
                sandPaint.setColor(sandColor);
                // Top sand fills up to 62 units above the neck at y 80, in proportion to the time
                // left. Its surface sags toward the middle by at most 6. For fill 0.5 the height
                // is 31, topY is 49 and the sag is 6.
                float topHeight = MathUtil.clamp(sand, 0.0f, 1.0f) * 62.0f;
                float topY = 80.0f - topHeight;
                float dip = Math.min(6.0f, topHeight * 0.22f);
                Path path = new Path();
                path.moveTo(22.0f, topY);
                path.quadTo(60.0f, dip + topY, 98.0f, topY);
                path.lineTo(98.0f, 80.0f);
                path.lineTo(22.0f, 80.0f);
                path.close();
                canvas.drawPath(path, sandPaint);
                // The bottom pile rises from y 152 as time runs out, up to 56 units, with a center
                // peak of at most 13. For fill 0.5 the pile height is 28, bottomY is 124 and the
                // peak is 13.
                float bottomHeight = (1.0f - MathUtil.clamp(sand, 0.0f, 1.0f)) * 56.0f;
                float bottomY = 152.0f - bottomHeight;
                float peak = Math.min(13.0f, Math.min(bottomHeight * 0.55f, Math.max(0.0f, bottomY - 90.0f)));
                Path path2 = new Path();
                path2.moveTo(22.0f, bottomY);
                path2.lineTo(60.0f, bottomY - peak);
                path2.lineTo(98.0f, bottomY);
                path2.lineTo(98.0f, 152.0f);
                path2.lineTo(22.0f, 152.0f);
                path2.close();
                canvas.drawPath(path2, sandPaint);
                // Each grain runs 1.5 falling cycles per second.
                float phase = elapsed * 1.5f;
                List<Bubble> grains = Collections.emptyList();
                if (!(sand <= 0.001f)) {
                    float level = MathUtil.clamp(sand, 0.0f, 1.0f);
                    if (!(152.0f - (1.0f - level) * 56.0f <= 80.0f)) {
                        // Falling grains, from the neck down to the bottom pile.
                        ArrayList<Bubble> falling = new ArrayList<>();
                        grains = falling;
                        // Twelve grains alternate sides. Taking n × 0.618… mod 1 and raising it to
                        // 1.25 spreads their landing offsets unevenly over ±22 around x 60. n = 1
                        // lands about 12 to the right.
                        for (int n = 0; n < 12; n++) {
                            float side;
                            if (n % 2 == 0) {
                                side = -1.0f;
                            } else {
                                side = 1.0f;
                            }
                            float offset = side * 22.0f * (float) Math.pow((float) (n * 0.6180339887498949 % 1.0), 1.25);
                            // The landing x is kept inside WaveMath.halfWidth, less 1.2, at the y
                            // WaveMath.surfaceY gives for that offset and level.
                            float limit = Math.max(0.0f, WaveMath.halfWidth(WaveMath.surfaceY(60.0f + offset, level)) - 1.2f);
                            float targetX = MathUtil.clamp(offset, -limit, limit) + 60.0f;
                            float targetY = WaveMath.surfaceY(targetX, level);
                            float startX = side * 0.9f + 60.0f;
                            float index = n;
                            // Phases are staggered by n/12 and wrapped into 0..1, the same way as
                            // in breathAt.
                            float t = (index / 12.0f + phase) % 1.0f;
                            if (t < 0.0f) {
                                t += 1.0f;
                            }
                            // The grain falls straight from the neck at y 80 toward its landing y
                            // as t goes from 0 to 1.
                            float y = (targetY - 80.0f) * t + 80.0f;
                            float spread;
                            if (t <= 0.14f) {
                                spread = 0.0f;
                            } else {
                                // Until t passes 0.14 the grain stays near the center. It then
                                // drifts out to its landing x, fast at first, following the 0.55
                                // power.
                                spread = (float) Math.pow((t - 0.14f) / 0.86f, 0.55f);
                            }
                            float x = (targetX - startX) * spread + startX;
                            // Radius between 1.3 and 1.9, fixed for each grain.
                            float radius = ((float) Math.sin(index * 1.7f) * 0.5f + 0.5f) * 0.6f + 1.3f;
                            float wobbleX = (float) Math.sin(7.3f * phase + index * 2.399f) * 0.45f * t + x;
                            float room = Math.max(0.0f, WaveMath.halfWidth(y) - radius - 0.2f);
                            // The wobbled x is kept inside WaveMath.halfWidth at this y, less the
                            // radius, so the grain stays inside the glass at its current height.
                            float grainX = MathUtil.clamp(wobbleX - 60.0f, -room, room) + 60.0f;
                            // Alpha peaks at t 0.5, fades out over the last 14% of the cycle, and
                            // below it fades in over the first 12%.
                            float alpha = (float) Math.sin((float) Math.PI * t) * 0.62f + 0.38f;
                            if (t > 0.86f) {
                                alpha *= (1.0f - t) / 0.14f;
                            }
                            float grainAlpha = MathUtil.clamp(MathUtil.clamp(t / 0.12f, 0.0f, 1.0f) * alpha, 0.0f, 1.0f);
                            falling.add(new Bubble(grainX, y, radius, grainAlpha));
                        }
                    }
                }
                for (Bubble grain : grains) {
                    int color = withAlpha(grain.alpha, this.sandColor);
                    Paint grainPaint = this.grainPaint;
                    grainPaint.setColor(color);
                    canvas.drawCircle(grain.x, grain.y, grain.radius, grainPaint);
                }
                canvas.restore();
                outlinePaint.setColor(this.sandOutlineColor);
                // Width 2.4 is in design units, so it scales with the figure.
                outlinePaint.setStrokeWidth(2.4f);
                outlinePaint.setStrokeJoin(Paint.Join.ROUND);
                outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPath(hourglass, outlinePaint);
                canvas.restore();
            } else {
                // The cup's design space is mapped so that 190 units equal figureSize. The
                // translate puts design point (76, 25) at the figure's corner.
                float scale = this.figureSize / 190.0f;
                canvas.save();
                canvas.translate(figureX - 76.0f * scale, figureY - 25.0f * scale);
                canvas.scale(scale, scale);
                // unit is one screen pixel in design units, so the stroke widths below, such as
                // unit × 1.3, come out as 1.3 pixels at any scale.
                float unit = 1.0f / scale;
                int shadowColor = this.cupShadowColor;
                Paint shadowPaint = this.cupShadowPaint;
                shadowPaint.setColor(shadowColor);
                float shadowLeft = scaleX(93.0f);
                float shadowRight = scaleX(207.0f);
                // The water top runs from y 196 when empty to y 70 when full. fill 0.5 gives 133.
                float waterTop = 196.0f - 126.0f * fill;
                canvas.drawOval(new RectF(shadowLeft, 193.0f, shadowRight, 211.0f), shadowPaint);
                Path body = cupPath(0.0f);
                glassPaint.setColor(this.cupGlassColor);
                canvas.drawPath(body, glassPaint);
                outlinePaint.setColor(this.cupEdgeColor);
                outlinePaint.setStrokeWidth(unit * 1.3f);
                canvas.drawPath(body, outlinePaint);
                // The inner outline, inset by 2, takes the glass highlight and clips the water.
                Path inner = cupPath(2.0f);
                float cupRight = scaleX(220.0f);
                int clear = this.clearColor;
                // Both edges of the glass are bright and the middle from 24% to 76% is clear,
                // across the cup from left to right.
                int[] highlight = {this.cupGlassHiColor, clear, clear, this.cupGlassHiColor};
                float[] stops = {0.0f, 0.24f, 0.76f, 1.0f};
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                LinearGradient gradient = new LinearGradient(cupLeft, 0.0f, cupRight, 0.0f, highlight, stops, mode);
                Paint glassHighlight = this.glassHighlightPaint;
                glassHighlight.setShader(gradient);
                canvas.drawPath(inner, glassHighlight);
                // Water, surface, sheen and bubbles are skipped when almost empty.
                if (fill > 0.004f) {
                    canvas.save();
                    canvas.clipPath(inner);
                    int[] water = {this.cupWater2Color, this.cupWater3Color, this.cupWater4Color};
                    LinearGradient waterGradient = new LinearGradient(0.0f, waterTop, 0.0f, 196.0f, water,
                            new float[]{0.0f, 0.55f, 1.0f}, mode);
                    Paint waterPaint = this.waterPaint;
                    waterPaint.setShader(waterGradient);
                    // The rectangle overshoots the cup. The clip trims it to the inner outline.
                    canvas.drawRect(cupLeft, waterTop, scaleX(220.0f), 202.0f, waterPaint);
                    // The surface ellipse is 6 narrower than the cup at the water line and 17
                    // units tall. At y 133 the cup half width is about 69.8, so the surface half
                    // width is about 63.8.
                    float surfaceHalf = cupHalfWidth(waterTop) - 6.0f;
                    float surfaceLeft = scaleX(150.0f - surfaceHalf);
                    float surfaceRight = scaleX(surfaceHalf + 150.0f);
                    RectF surfaceRect = this.surfaceRect;
                    surfaceRect.set(surfaceLeft, waterTop - 8.5f, surfaceRight, waterTop + 8.5f);
                    Paint surfacePaint = this.surfacePaint;
                    surfacePaint.setColor(this.cupWater1Color);
                    canvas.drawOval(surfaceRect, surfacePaint);
                    Paint surfaceStrokePaint = this.surfaceStrokePaint;
                    surfaceStrokePaint.setColor(this.cupSurfColor);
                    surfaceStrokePaint.setStrokeWidth(unit * 1.5f);
                    canvas.drawOval(surfaceRect, surfaceStrokePaint);
                    // The sheen fades to clear by 42% of the way from the water top to the base.
                    int[] sheen = {this.waterSheenColor, clear};
                    LinearGradient sheenGradient = new LinearGradient(0.0f, waterTop, 0.0f, 196.0f, sheen,
                            new float[]{0.0f, 0.42f}, mode);
                    this.sheenPaint.setShader(sheenGradient);
                    canvas.drawRect(cupLeft, waterTop, scaleX(220.0f), 196.0f, this.sheenPaint);
                    // Rising bubbles.
                    for (int n = 0; n < 9; n++) {
                        float index = n;
                        float lane = (index + 0.5f) / 9.0f;
                        float speed = n % 3 * 0.15f + 0.6f;
                        float offset = index * 0.73f;
                        float radius = n % 4 * 0.55f + 1.3f;
                        // For n = 0 at one second elapsed, t is 0.6 × 0.55, which is 0.33.
                        float t = (speed * elapsed * 0.55f + offset) % 1.0f;
                        if (t < 0.0f) {
                            t += 1.0f;
                        }
                        float y = 184.0f - Math.max(0.0f, 196.0f - waterTop - 16.0f) * t;
                        if (!(y < waterTop + 7.0f)) {
                            float halfWidth = cupHalfWidth(y) - 12.0f;
                            float x = (float) Math.sin(t * 6.4f + offset) * 3.0f + (lane * halfWidth * 2.0f + (150.0f - halfWidth));
                            // Alpha fades in over the 20 units below the surface and is capped at
                            // about 113 of 255.
                            int color = Color.argb((int) (Math.min(1.0f, (y - waterTop) / 20.0f) * 0.72f * 0.61960787f
                                    * 255.0f), 255, 255, 255);
                            Paint bubblePaint = this.bubblePaint;
                            bubblePaint.setColor(color);
                            canvas.drawCircle(scaleX(x), y, radius, bubblePaint);
                        }
                    }
                    canvas.restore();
                }
                float rimRight = scaleX(220.0f);
                RectF rimRect = this.rimRect;
                // The rim ellipse covers the cup's full top width, drawn after the water so the
                // rim sits over it.
                rimRect.set(cupLeft, 46.0f, rimRight, 66.0f);
                glassPaint.setColor(this.cupGlassColor);
                canvas.drawOval(rimRect, glassPaint);
                outlinePaint.setColor(this.cupEdgeColor);
                outlinePaint.setStrokeWidth(unit * 1.5f);
                canvas.drawOval(rimRect, outlinePaint);
                float innerLeft = scaleX(85.0f);
                float innerRight = scaleX(215.0f);
                RectF innerRimRect = this.innerRimRect;
                innerRimRect.set(innerLeft, 51.0f, innerRight, 66.2f);
                int rimColor = this.rimHighlightColor;
                Paint rimPaint = this.rimPaint;
                rimPaint.setColor(rimColor);
                float thin = unit * 1.0f;
                rimPaint.setStrokeWidth(thin);
                canvas.drawOval(innerRimRect, rimPaint);
                // Straw from (strawTop, 30) down to (strawBottom, 192).
                float strawTop = scaleX(176.0f);
                float strawBottom = scaleX(144.0f);
                float dx = strawBottom - strawTop;
                // The straw falls 162 units, so this is its length, and (normalX, normalY) is the
                // unit vector at right angles to it. dx is about -24.3, which gives a length of
                // about 163.8.
                float length = (float) Math.sqrt(dx * dx + 26244.0f);
                float normalY = dx / length;
                float normalX = -(162.0f / length);
                // The straw's liquid column runs from fraction from to fraction to, measured from
                // the top. While the first 2.2% of the time passes, from falls from 1 to 0. Once
                // fill drops below 0.035, to falls from 1 to 0. For used 0.011 the column is the
                // lower half.
                float drained = fill >= 1.0f ? 0.0f : Math.min(1.0f, used / 0.022f);
                float empty = fill < 0.035f ? Math.min(1.0f, (0.035f - fill) / 0.035f) : 0.0f;
                float from = 1.0f - drained;
                float to = 1.0f - empty;
                Path straw = new Path();
                // The tube is 5.2 units to each side of its center line, 10.4 wide.
                float offsetX = normalX * 5.2f;
                float topLeftX = strawTop + offsetX;
                float offsetY = 5.2f * normalY;
                float topLeftY = offsetY + 30.0f;
                straw.moveTo(topLeftX, topLeftY);
                float bottomLeftX = strawBottom + offsetX;
                float bottomLeftY = offsetY + 192.0f;
                straw.lineTo(bottomLeftX, bottomLeftY);
                float bottomRightX = strawBottom - offsetX;
                float bottomRightY = 192.0f - offsetY;
                straw.lineTo(bottomRightX, bottomRightY);
                float topRightX = strawTop - offsetX;
                float topRightY = 30.0f - offsetY;
                straw.lineTo(topRightX, topRightY);
                straw.close();
                Paint tubePaint = this.tubePaint;
                tubePaint.setColor(this.cupTubeColor);
                canvas.drawPath(straw, tubePaint);
                Paint tubeStrokePaint = this.tubeStrokePaint;
                tubeStrokePaint.setColor(this.cupTubeEdgeColor);
                tubeStrokePaint.setStrokeWidth(thin);
                canvas.drawPath(straw, tubeStrokePaint);
                Paint tubeEdgePaint = this.tubeEdgePaint;
                tubeEdgePaint.setColor(this.cupTubeEdgeColor);
                tubeEdgePaint.setStrokeWidth(unit * 1.2f);
                // Lines across both ends of the tube.
                canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, tubeEdgePaint);
                canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, tubeEdgePaint);
                // The column is drawn only when it is longer than a sliver.
                if (to > from + 0.002f) {
                    float startX = dx * from + strawTop;
                    float startY = 162.0f * from + 30.0f;
                    float endX = dx * to + strawTop;
                    float endY = 162.0f * to + 30.0f;
                    Path column = new Path();
                    float columnOffsetX = normalX * 3.6f;
                    float startLeftX = startX + columnOffsetX;
                    float columnOffsetY = normalY * 3.6f;
                    float startLeftY = startY + columnOffsetY;
                    column.moveTo(startLeftX, startLeftY);
                    float endLeftX = endX + columnOffsetX;
                    float endLeftY = endY + columnOffsetY;
                    column.lineTo(endLeftX, endLeftY);
                    float endRightX = endX - columnOffsetX;
                    float endRightY = endY - columnOffsetY;
                    column.lineTo(endRightX, endRightY);
                    float startRightX = startX - columnOffsetX;
                    float startRightY = startY - columnOffsetY;
                    column.lineTo(startRightX, startRightY);
                    column.close();
                    int[] columnColors = {this.cupWater1Color, this.cupWater2Color, this.cupWater3Color};
                    float[] columnStops = {0.0f, 0.45f, 1.0f};
                    Shader.TileMode columnMode = Shader.TileMode.CLAMP;
                    // The color changes along the column, from light at its start to darker at its
                    // end.
                    LinearGradient columnGradient = new LinearGradient(startX, startY, endX, endY, columnColors, columnStops, columnMode);
                    Paint tubeWaterPaint = this.tubeWaterPaint;
                    tubeWaterPaint.setShader(columnGradient);
                    canvas.drawPath(column, tubeWaterPaint);
                    Paint tubeWaterEdgePaint = this.tubeWaterEdgePaint;
                    tubeWaterEdgePaint.setColor(this.cupSurfColor);
                    tubeWaterEdgePaint.setStrokeWidth(unit * 1.1f);
                    canvas.drawLine(startLeftX, startLeftY, startRightX, startRightY, tubeWaterEdgePaint);
                    canvas.drawLine(endLeftX, endLeftY, endRightX, endRightY, tubeWaterEdgePaint);
                }
                Paint tubeHighlightPaint = this.tubeHighlightPaint;
                tubeHighlightPaint.setColor(this.cupTubeHiColor);
                tubeHighlightPaint.setStrokeWidth(thin);
                // A highlight line along one side of the tube, 3.6 units from its center line.
                float highlightX = normalX * 3.6f;
                float highlightY = normalY * 3.6f;
                canvas.drawLine(strawTop + highlightX, 30.0f + highlightY, strawBottom + highlightX, 192.0f + highlightY, tubeHighlightPaint);
                if (fill > 0.01f) {
                    // Ripple around the straw, once per second.
                    float ripple = 1.0f - elapsed % 1.0f;
                    if (ripple > 0.0f && ripple < 1.0f) {
                        float size = 0.7f * ripple + 0.3f;
                        int color = Color.argb((int) ((1.0f - ripple) * 0.34039217f * 255.0f), 255, 255, 255);
                        Paint ripplePaint = this.ripplePaint;
                        ripplePaint.setColor(color);
                        ripplePaint.setStrokeWidth(unit * 1.1f);
                        // 0.76 is the same horizontal factor scaleX uses. At elapsed 2.5 the size
                        // is 0.65, giving half axes of about 5.9 by 3.25 at alpha 43.
                        float radiusX = 12.0f * size * 0.76f;
                        float rippleY = waterTop + 2.0f;
                        float radiusY = size * 5.0f;
                        RectF rippleRect = this.rippleRect;
                        // Centered under the straw's lower end, just below the water line.
                        rippleRect.set(strawBottom - radiusX, rippleY - radiusY, strawBottom + radiusX, rippleY + radiusY);
                        canvas.drawOval(rippleRect, ripplePaint);
                    }
                }
                canvas.restore();
            }
        }
        // Locale.US keeps the digits ASCII. Past 99 minutes the minute field grows, so 6000
        // seconds shows as 100:00.
        String format = String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60);
        float textX = figureX + getFigureW() + this.textGap;
        boolean ringMode = this.ring;
        Paint timePaint = this.timePaint;
        if (ringMode) {
            float warmth = MathUtil.clamp((progress - 0.82f) / 0.18f, 0.0f, 1.0f);
            float timeHeight = density * 23.8f;
            float labelHeight = 16.2f * density;
            float gap = density * 2.0f;
            // Ring mode stacks the time (23.8dp) and the label (16.2dp) with a 2dp gap, centered
            // as a block in the card. Each baseline is centered in its own box using the paint's
            // ascent and descent.
            float top = (cardHeight - (gap + timeHeight + labelHeight)) / 2.0f + margin;
            float timeY = (timeHeight - (timePaint.descent() - timePaint.ascent())) / 2.0f + top - timePaint.ascent();
            Paint labelPaint = this.labelPaint;
            float labelY = (labelHeight - (labelPaint.descent() - labelPaint.ascent())) / 2.0f + (top + timeHeight + gap) - labelPaint.ascent();
            // The ring colors overwrite timePaint's ink here, blended by the same warmth as the
            // ring.
            timePaint.setColor(blendColor(this.ringInkColor, this.ringInkWarmColor, warmth));
            canvas.drawText(format, textX, timeY, timePaint);
            labelPaint.setColor(blendColor(this.ringArcColor, this.ringArcWarmColor, warmth));
            canvas.drawText(getBreathLabel(), textX, labelY, labelPaint);
            return;
        }
        float ascent = timePaint.ascent();
        // The baseline that centers the text's ascent-to-descent box on the card's middle.
        canvas.drawText(format, textX, cardHeight / 2.0f + margin - (timePaint.descent() + ascent) / 2.0f, timePaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by the content and ignores the parent's measure specs.
        setMeasuredDimension(getViewWidth(), getViewHeight());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window moves under the finger, and positions
        // relative to the view would shift with it.
        int action = event.getActionMasked();
        WindowManager.LayoutParams params = this.layoutParams;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action != MotionEvent.ACTION_CANCEL) {
                        return super.onTouchEvent(event);
                    }
                    // A cancel during a drag still snaps. A cancel without a drag returns true
                    // below and reports nothing.
                    if (this.dragging) {
                        snapToEdge();
                        return true;
                    }
                } else {
                    float dx = event.getRawX() - this.downRawX;
                    float dy = event.getRawY() - this.downRawY;
                    if (!this.dragging) {
                        float abs = Math.abs(dx);
                        float slop = this.touchSlop;
                        if (abs > slop || Math.abs(dy) > slop) {
                            this.dragging = true;
                        }
                    }
                    if (this.dragging) {
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // The new position is the window's position at touch down plus the
                        // finger's offset, kept between 0 and the screen size minus the view size.
                        int x = (int) (this.downX + dx);
                        int maxX = displayMetrics.widthPixels - getViewWidth();
                        params.x = MathUtil.clampInt(x, 0, maxX < 0 ? 0 : maxX);
                        int y = (int) (this.downY + dy);
                        int maxY = displayMetrics.heightPixels - getViewHeight();
                        params.y = MathUtil.clampInt(y, 0, maxY < 0 ? 0 : maxY);
                        // updateViewLayout rejects a view that is no longer attached with
                        // IllegalArgumentException. The catch below ignores it.
                        try {
                            this.windowManager.updateViewLayout(this, params);
                        } catch (IllegalArgumentException e) {
                            // The view is no longer attached to the window manager.
                        }
                    }
                }
                return true;
            }
            // Releasing after a drag snaps to a side and sends no tap. A release with no drag
            // reaches the listener.
            if (this.dragging) {
                snapToEdge();
                return true;
            }
            this.listener.onTap();
            return true;
        }
        // Each new touch records its start and clears dragging, so a tap is reported unless the
        // finger moves past touchSlop.
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        this.downX = params.x;
        this.downY = params.y;
        this.dragging = false;
        return true;
    }
}
