/*
 * Stand-in for the maker's beldetia.calculations.clean.fixers.Fixer2D (not served by any
 * registry): partial 2D clean of the badly drawn parts. Declared here; the clean work fills it in.
 */
package beldetia.calculations.clean.fixers;

import beldetia.struc.Molecule;

public final class Fixer2D {

    private Fixer2D() {
    }

    public static void fixStructure(Molecule molecule) {
        throw new UnsupportedOperationException("Fixer2D.fixStructure is not available yet");
    }
}
