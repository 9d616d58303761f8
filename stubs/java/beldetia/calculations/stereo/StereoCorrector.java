/*
 * Stand-in for the maker's beldetia.calculations.stereo.StereoCorrector (not served by any
 * registry): removes stereo marks that do not describe a stereo centre. Declared here; the stereo
 * work fills it in.
 */
package beldetia.calculations.stereo;

import beldetia.struc.Molecule;

public final class StereoCorrector {

    private StereoCorrector() {
    }

    public static void removeInvalidWedges(Molecule molecule) {
        throw new UnsupportedOperationException("StereoCorrector.removeInvalidWedges is not available yet");
    }

    public static void removeInvalidEnhancedStereo(Molecule molecule) {
        throw new UnsupportedOperationException("StereoCorrector.removeInvalidEnhancedStereo is not available yet");
    }
}
