package beldetia.standardizer;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

final class StandardizerLicenseUtil {

    private static final String[] NO_LICENSE_ACTION_NAMES = {
        "beldetia.standardizer.actions.WedgeCleanAction",
        "beldetia.standardizer.actions.RemoveExplicitHydrogensAction",
        "beldetia.standardizer.actions.DearomatizeAction",
        "beldetia.standardizer.actions.AromatizeAction",
        "beldetia.standardizer.actions.StereoCleanAction",
        "beldetia.standardizer.actions.AddExplicitHydrogensAction"
    };

    /**
     * Checks the Standardizer license, unless the target is one of the
     * actions that can be used without a license.
     *
     * @param target the action class to check the license for
     * @param licenseEnvironment the license environment passed to the license handler
     * @throws LicenseException if the license check fails
     */
    static void checkLicense(final Class<?> target, final String licenseEnvironment) throws LicenseException {
        for (String actionClassName : NO_LICENSE_ACTION_NAMES) {
            if (target.getName().equals(actionClassName)) {
                return;
            }
        }
        LicenseHandler.getInstance().checkLicense("Standardizer", licenseEnvironment);
    }

}
