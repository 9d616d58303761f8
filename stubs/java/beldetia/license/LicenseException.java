/*
 * Stand-in for the maker's beldetia.license.LicenseException (not served by any registry):
 * thrown when a licence check fails.
 */
package beldetia.license;

public class LicenseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
