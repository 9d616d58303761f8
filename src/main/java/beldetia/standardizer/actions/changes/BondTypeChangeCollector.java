/*
 * Pairs each bond of the input with the bond at the same index in the original held by Changes.
 * Both atoms of any bond whose type differs are marked as modified, so the two bond lists must
 * keep the same order.
 */
package beldetia.standardizer.actions.changes;

import beldetia.standardizer.Changes;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class BondTypeChangeCollector implements ChangeCollector {

    @Override
    public void collect(Molecule input, Changes changes) {
        for (int i = 0; i < input.getBondCount(); i++) {
            MolBond before = changes.getOriginal().getBond(i);
            MolBond after = input.getBond(i);

            if (before.getType() != after.getType()) {
                changes.modifyAtom(after.getAtom1(), false);
                changes.modifyAtom(after.getAtom2(), false);
            }
        }
    }

}
