/*
 * Exposes one static java.util.logging Logger named beldetia.standardizer.
 */
package beldetia.standardizer;

import java.util.logging.Logger;

public class StandardizerLogger {
    private static Logger logger = Logger.getLogger("beldetia.standardizer");

    public static Logger getLogger() {
        return logger;
    }
}
