/*
 * Reads extras from a system property, launches through MainActivityTest.launch, and writes one
 * rendered frame of the card.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric from its launcher activity with the intent extras given as
 * -Dextras=name=value,... (true and false are booleans, other values longs, 0x for hex), prints
 * where the card is and saves what it shows to target/card.png. Surefire runs it only by name:
 * mvn test -Dtest=Start -Dextras=duration=60000,ring=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Bundle extras = new Bundle();
        // Without -Dextras only a 60000 ms duration is set.
        for (String pair : System.getProperty("extras", "duration=60000").split(",")) {
            // Limit 2 keeps any later = inside the value; each pair needs at least one =.
            String[] entry = pair.split("=", 2);
            // Only the exact lowercase words become booleans; True stays a long and then fails to
            // parse.
            if (entry[1].equals("true") || entry[1].equals("false")) {
                extras.putBoolean(entry[0], Boolean.parseBoolean(entry[1]));
            } else {
                // Long.decode also reads # as hex and a leading 0 as octal, so 010 gives 8.
                extras.putLong(entry[0], Long.decode(entry[1]));
            }
        }
        BreathTimerView card = ((MainActivity) MainActivityTest.launch(extras).get()).card;
        System.out.printf("Card shown at %d,%d, %d x %d px, ending in %d ms; picture: target/card.png%n", card.layoutParams.x,
                card.layoutParams.y, card.getWidth(), card.getHeight(), card.endTime - System.currentTimeMillis());
        Bitmap picture = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/card.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
