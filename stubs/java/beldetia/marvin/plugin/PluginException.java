/*
 * Stand-in for the maker's beldetia.marvin.plugin.PluginException (not served by any registry):
 * a calculation plugin refused its input or failed.
 */
package beldetia.marvin.plugin;

public class PluginException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }
}
