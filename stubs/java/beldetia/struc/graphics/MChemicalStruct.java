/*
 * Stand-in for the maker's beldetia.struc.graphics.MChemicalStruct (not served by any registry):
 * the document object that holds a molecule.
 */
package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.Molecule;

public class MChemicalStruct extends MObject {
    private final Molecule molecule;

    public MChemicalStruct(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMoleculeGraph() {
        return molecule;
    }

    @Override
    public boolean isInternalSelectable() {
        return true;
    }
}
