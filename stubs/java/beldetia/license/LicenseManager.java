/*
 * Stand-in for the maker's beldetia.license.LicenseManager (not served by any registry).
 * No licence can be installed here, so every check refuses.
 */
package beldetia.license;

public final class LicenseManager {

    private LicenseManager() {
    }

    /** Always false: no licence is available. */
    public static boolean isLicensed(String product) {
        return false;
    }
}
