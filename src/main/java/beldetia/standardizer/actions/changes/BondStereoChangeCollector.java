/*
 * Marks as modified both end atoms of every bond whose flags differ between the original molecule
 * held by Changes and the input, skipping atoms already recorded.
 */
package beldetia.standardizer.actions.changes;

import beldetia.standardizer.Changes;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class BondStereoChangeCollector implements ChangeCollector {

    @Override
    public void collect(Molecule input, Changes changes) {
        // Bonds are matched by index only, so the original must hold at least as many bonds as the
        // input, in the same order.
        for (int i = 0; i < input.getBondCount(); i++) {
            MolBond before = changes.getOriginal().getBond(i);
            MolBond after = input.getBond(i);

            if (before.getFlags() != after.getFlags()) {
                if (!changes.getModifiedAtoms().contains(after.getAtom1())) {
                    changes.modifyAtom(after.getAtom1(), false);
                }
                if (!changes.getModifiedAtoms().contains(after.getAtom2())) {
                    changes.modifyAtom(after.getAtom2(), false);
                }
            }
        }
    }

}
