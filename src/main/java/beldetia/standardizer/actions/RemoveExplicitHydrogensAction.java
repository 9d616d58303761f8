/*
 * Turns explicit hydrogens into implicit counts on their neighbour atoms while keeping the stereo
 * meaning. Removal is skipped for a hydrogen bonded to another hydrogen, for a stereocentre
 * without four bonds, and where a cis/trans reference cannot move off the hydrogen. Otherwise the
 * hydrogen is removed, the parity is adjusted for its new place as the last ligand, and the
 * changes record the hydrogen as removed and its neighbour as modified.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action removing explicit hydrogens.
 */
@StandardizerActionInfo(
    name              = "Remove Explicit Hydrogens",
    actionStringToken = "removeexplicith",
    iconPath          = "/beldetia/standardizer/actions/icons/remove_explicit_h24.png",
    helpText          = "Converts the explicit hydrogens of the molecule to implicit ones",
    xmlToken          = "RemoveExplicitH",
    description       = "Removes explicit hydrogens from the molecule",
    tags              = "Hydrogen",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class RemoveExplicitHydrogensAction extends AbstractStandardizerAction {

    /**
     * Remove explicit hydrogens action constructor with initial parameters.
     */
    public RemoveExplicitHydrogensAction(final Map<String, String> params) {
        super(params);
    }

    /** Options of MolAtom.isImplicitizableH: hydrogen isotopes stay explicit. */
    private static final int KEEP_ISOTOPES = 0x4000;

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);
        for (MolAtom h : molecule.getAtomArray()) {
            if (!h.isImplicitizableH(KEEP_ISOTOPES)) {
                continue;
            }
            MolAtom atom = h.getLigand(0);
            // The hydrogen's index among the atom's ligands, used for the parity adjustment below.
            int position = bondPosition(atom, h);
            // a stereocentre needs four ligands, the implicit H counting as the last one
            boolean stereo = atom.getParity() != 0;
            // moveDoubleBondStereo is tried only when the other checks pass, and it rewrites the
            // cis/trans references before the hydrogen is removed.
            if (atom.getAtno() == 1 || (stereo && atom.getBondCount() != 4) || !moveDoubleBondStereo(atom, h)) {
                continue;
            }
            int count = atom.getImplicitHcount();
            molecule.removeAtom(h);
            // Sets the count one above its value before the removal, unless removeAtom already
            // did.
            if (atom.getImplicitHcount() != count + 1) {
                atom.setImplicitHcount(count + 1);
            }
            // Moving the hydrogen from index p to the last of four ligands takes 3 - p swaps, and
            // an odd number of swaps flips the parity: positions 0 and 2 flip, 1 and 3 keep it.
            if (stereo && (3 - position) % 2 == 1) {
                atom.setParity(atom.getParity() == MolAtom.PARITY_ODD ? MolAtom.PARITY_EVEN : MolAtom.PARITY_ODD);
            }
            changes.removeAtom(h);
            changes.modifyAtom(atom, false);
        }
        return changes;
    }

    private static int bondPosition(final MolAtom atom, final MolAtom ligand) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getLigand(i) == ligand) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the cis/trans reference of the double bonds of the atom from the hydrogen to the
     * other ligand (turning cis to trans); false when there is no other ligand to refer to.
     */
    private static boolean moveDoubleBondStereo(final MolAtom atom, final MolAtom h) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond bond = atom.getBond(i);
            MolAtom ref1 = bond.getStereoRef1();
            MolAtom ref2 = bond.getStereoRef2();
            // Only stereo double bonds that use this hydrogen as a reference need to move.
            if (bond.getStereo2() == 0 || (ref1 != h && ref2 != h)) {
                continue;
            }
            MolAtom other = null;
            for (int j = 0; j < atom.getBondCount(); j++) {
                MolAtom ligand = atom.getLigand(j);
                // The new reference must be neither the hydrogen nor the atom across the bond
                // being fixed; if several qualify, the last one found is used.
                if (ligand != h && atom.getBond(j) != bond) {
                    other = ligand;
                }
            }
            if (other == null) {
                return false;
            }
            // The new reference lies on the other side from the hydrogen, so CIS becomes TRANS and
            // any other value becomes CIS.
            int flipped = bond.getStereo2() == MolBond.CIS ? MolBond.TRANS : MolBond.CIS;
            bond.setStereo2(flipped, ref1 == h ? other : ref1, ref2 == h ? other : ref2);
        }
        return true;
    }
}
