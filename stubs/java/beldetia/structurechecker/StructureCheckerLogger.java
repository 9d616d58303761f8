/*
 * Stand-in for the maker's beldetia.structurechecker.StructureCheckerLogger (not served by any
 * registry): the structure checker's logger.
 */
package beldetia.structurechecker;

import java.util.logging.Logger;

public final class StructureCheckerLogger {
    private static final Logger LOGGER = Logger.getLogger("beldetia.structurechecker");

    private StructureCheckerLogger() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
