/*
 * Stand-in for the maker's beldetia.marvin.util.CleanUtil (not served by any registry):
 * arranges the components of a molecule side by side. Declared here; the clean work fills it in.
 */
package beldetia.marvin.util;

import beldetia.struc.Molecule;

public final class CleanUtil {

    private CleanUtil() {
    }

    /**
     * Arranges the components side by side.
     *
     * @param obj also arrange the attached objects (data, brackets)
     * @param frags also arrange the fragments
     */
    public static void arrangeComponents(Molecule molecule, boolean obj, boolean frags) {
        throw new UnsupportedOperationException("CleanUtil.arrangeComponents is not available yet");
    }
}
