/*
 * Stand-in for the maker's beldetia.license.Licensable (not served by any registry):
 * something whose use is checked against a licence.
 */
package beldetia.license;

public interface Licensable {

    /** Sets the licence environment the checks are made in. */
    void setLicenseEnvironment(String env);

    /** Whether the licence check passes. */
    boolean isLicensed();
}
