/*
 * Stand-in for the maker's beldetia.calculations.clean.Cleaner (not served by any registry):
 * computes 2D or 3D coordinates. Declared here; the clean work fills it in.
 */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;

public final class Cleaner {

    private Cleaner() {
    }

    /** Computes new coordinates in the given dimension (2 or 3); opts may be null. */
    public static void clean(Molecule molecule, int dim, String opts) {
        throw new UnsupportedOperationException("Cleaner.clean is not available yet");
    }
}
