/*
 * Neutralizes a non-reaction molecule as a trial first. The work is done on a clone, and only if
 * the clone ends with zero total charge is it repeated on the molecule itself, with the modified
 * atoms recorded in a Changes. A positive charge is reduced by dropping implicit and then explicit
 * hydrogens. A negative charge is cleared unless that causes a valence error. Atoms with an
 * oppositely charged neighbour are left unchanged.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.List;
import java.util.Map;

/**
 * Action to neutralize a molecule.
 * 
 */
@StandardizerActionInfo(
    name              = "Neutralize",
    actionStringToken = "neutralize",
    iconPath          = "/beldetia/standardizer/actions/icons/neutralize24.png",
    helpText          = "Neutralizes the molecule",
    xmlToken          = "Neutralize",
    description       = "Neutralizes the molecule"
)
@PublicAPI
public final class NeutralizeAction extends AbstractStandardizerAction {
    
    /**
     * Neutralize action constructor with initial parameters.
     */
    public NeutralizeAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected List<Molecule> getComponents(final Molecule molecule) {
        // Returns null for every molecule, reactions included.
        return null;
    }    
    
    @Override
    protected Changes standardize1(final Molecule molecule) {
        RxnMolecule rxmol = RxnMolecule.getReaction(molecule);
        if (rxmol!=null) {
            //neutralize is not supported for reactions.
            return null;
        }
        else {
            Changes changes = new Changes(molecule);
            // The trial run on the clone leaves the original untouched when neutralization cannot
            // reach zero total charge.
            Molecule clone  = molecule.cloneMolecule();
            if (neutralize(clone, new Changes(clone))) {
                changes = new Changes(molecule);
                neutralize(molecule, changes);
                return changes;            
            }
            else {
                //Is is not neutralizable
                return null;
            }
        }
    }
    /**
     * Neutralizes the given molecule in place.
     * @param molecule the molecule to neutralize
     * @param changes collects the modified atoms
     * @return true if the resulting molecule has zero total charge
     *
     */
    private boolean neutralize(final Molecule molecule, final Changes changes) {
        if (molecule.getFragCount(1) > 1) {
            // remove charged isolated hydrogen atoms
            for (int i = molecule.getAtomCount() - 1; i >= 0; i--) {
                final MolAtom atom = molecule.getAtom(i);
                if (atom.getAtno() == 1 && atom.getCharge() != 0 &&
                        atom.getBondCount() == 0) {
                    molecule.removeAtom(i);
                }
            }
        }
        boolean isExplicitHRemoved;
        for (int i = 0; i<molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            int charge   = atom.getCharge();
            //Checks whether a neighbour atom has the opposite charge
            boolean hasNeighbourAtomWithOppositeCharge = false;
            for (int j=0 ; j<atom.getBondCount(); j++) {
                int ligandCharge = atom.getLigand(j).getCharge();
                // The product is negative only for opposite signs, for example +1 times -1 gives
                // -1; an uncharged neighbour gives 0.
                if ((charge*ligandCharge) < 0) {
                    hasNeighbourAtomWithOppositeCharge = true;
                    break;
                }
            }
            if (charge>0 && !hasNeighbourAtomWithOppositeCharge) {
                int nH;
                if ((nH = atom.getImplicitHcount())>0) {
                    // Implicit hydrogens are used first, for example charge +2 with 1 implicit H
                    // gives charge 1 and H count 0, while charge +1 with 3 implicit H gives charge
                    // 0 and H count 2.
                    int remainingCharge = Math.max(0, charge-nH);
                    atom.setCharge(remainingCharge);
                    int implicitHCount = atom.getImplicitHcount()-(charge-remainingCharge);
                    atom.setImplicitHcount(implicitHCount);
                }
                isExplicitHRemoved = false;
                // The charge is re-read on each step, and the loop stops as soon as it reaches
                // zero or the bonds run out.
                for (int j=atom.getBondCount()-1; (charge=atom.getCharge())>0 && j >= 0; j--) {
                    MolBond bond = atom.getBond(j);
                    MolAtom h    = bond.getOtherAtom(atom);
                    if (h.isImplicitizableH(49151)) {
                        charge--;
                        atom.setCharge(charge);
                        // The implicit H count is read before the removal and written back
                        // afterwards, so dropping the explicit hydrogen does not alter it.
                        int count = atom.getImplicitHcount();
                        molecule.removeBond(bond);
                        molecule.removeAtom(h);
                        atom.setImplicitHcount(count); 
                        isExplicitHRemoved = true;
                    }
                }
                // explicit H atoms before the atom were removed: the next atom follows it
                i = molecule.indexOf(atom);
                if (isExplicitHRemoved == true) {
                    // implicit H count of atom was modified
                    changes.modifyAtom(atom, false);
                    for (int k=0; k<=atom.getBondCount() - 1; k++) {
                        changes.modifyAtom(atom.getLigand(k), false);
                    }
                }
            }
            else if (charge<0 && !hasNeighbourAtomWithOppositeCharge) {
                // hasNotNeighbourAtomOppositeCharge
                atom.setCharge(0);
                atom.valenceCheck();
                // restore the charge if the atom flags report a problem after neutralization
                if ((atom.getFlags() & MolAtom.VALENCE_ERROR) != 0) {
                    atom.setCharge(charge);
                    atom.valenceCheck();
                }
                if (atom.getAtno() == 7 && atom.getCharge() == 0) {
                    // A neutralized nitrogen gains one implicit hydrogen per unit of removed
                    // negative charge, for example charge -1 adds 1 H.
                    atom.setImplicitHcount(atom.getImplicitHcount() - charge);
                }
            }
        }
        molecule.valenceCheck();
        // The caller relies on this result to decide whether to apply the changes to the real
        // molecule.
        return molecule.getTotalCharge() == 0;
    }
}
