package unnamed;

import java.util.Collections;
import java.util.List;

public final class BubbleSource {
   // The grains when none fall.
   public static final List<Bubble> EMPTY = Collections.emptyList();
}
