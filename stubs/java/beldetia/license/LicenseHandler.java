/*
 * Stand-in for the maker's beldetia.license.LicenseHandler (not served by any registry).
 * No licence can be installed here, so every check refuses: the licence check stays in force.
 */
package beldetia.license;

public final class LicenseHandler {
    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /** Always false: no licence is available. */
    public boolean isLicensed(String product, String env) {
        return false;
    }

    /** Always throws: no licence is available. */
    public void checkLicense(String product, String env) throws LicenseException {
        throw new LicenseException(product + " is not licensed");
    }
}
