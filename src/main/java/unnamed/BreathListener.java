/*
 * MainActivity implements it, removing the card and finishing on a tap.
 */
package unnamed;

// Told when the floating card is tapped without a drag.
public interface BreathListener {
   void onTap();
}
