/*
 * Stand-in for the maker's beldetia.marvin.io.MPropHandler (not served by any registry):
 * molecule property values as text.
 */
package beldetia.marvin.io;

import java.util.Map;

public final class MPropHandler {

    private MPropHandler() {
    }

    /** The value of the property as text, or null when it is not set. */
    public static String convertToString(Map<String, String> props, String key) {
        return props == null ? null : props.get(key);
    }
}
