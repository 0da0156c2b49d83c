// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.lib.sautils;

import java.util.concurrent.ThreadLocalRandom;

public class SAUtils {
    public static int randomNumberBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
