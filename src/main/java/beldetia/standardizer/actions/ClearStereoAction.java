/*
 * Clears stereo information under three switches: atom parity and stereo groups together with up
 * and down wedges, cis/trans double bond stereo, and wavy bonds. Atoms are handled first, then all
 * bonds in one pass, and each affected atom is marked modified in the returned changes. The
 * switches come from lowercase boolean parameters, and each setter fires a property change with
 * the old and new values.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action clearing stereo information.
 */
@StandardizerActionInfo(
    name              = "Clear Stereo",
    actionStringToken = "clearstereo",
    iconPath          = "/beldetia/standardizer/actions/icons/clear_stereo24.png",
    helpText          = "Clears the stereo information of the molecule",
    xmlToken          = "ClearStereo",
    editorClassName   = "beldetia.standardizer.actions.editors.ClearStereoActionEditor",
    description       = "Clears the stereo information of the molecule",
    tags              = "Stereo"
)
@PublicAPI
public class ClearStereoAction extends AbstractStandardizerAction {

    public static final String CHIRALITY = "Chirality";
    public static final String DOUBLE_BOND = "DoubleBond";
    public static final String SINGLE_UP_OR_DOWN_BOND = "SingleUpOrDownBond";

    /**
     * On by default; it also governs the up and down wedge bonds.
     */
    @Persistent(alias = CHIRALITY)
    private boolean chirality = true;

    @Persistent(alias = DOUBLE_BOND)
    private boolean doubleBond = true;

    /**
     * Off by default, so wavy bonds are kept unless this is turned on.
     */
    @Persistent(alias = SINGLE_UP_OR_DOWN_BOND)
    private boolean singleUpOrDownBond = false;

    /**
     * Clear stereo action constructor with initial parameters.
     */
    public ClearStereoAction(final Map<String, String> params) {
        super(params);
        if (params.containsKey(CHIRALITY.toLowerCase())) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // value, including an empty one, turns the switch off.
            setChirality(Boolean.parseBoolean(params.get(CHIRALITY.toLowerCase())));
        }
        if (params.containsKey(DOUBLE_BOND.toLowerCase())) {
            setDoubleBond(Boolean.parseBoolean(params.get(DOUBLE_BOND.toLowerCase())));
        }
        if (params.containsKey(SINGLE_UP_OR_DOWN_BOND.toLowerCase())) {
            setSingleUpOrDownBond(Boolean.parseBoolean(params.get(SINGLE_UP_OR_DOWN_BOND.toLowerCase())));
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        for (MolAtom atom : molecule.getAtomArray()) {
            // An atom with either a parity or a stereo group loses both at once.
            if (chirality && (atom.getParity() != 0 || atom.getStereoGroupType() != 0)) {
                atom.setParity(0);
                atom.setStereoGroup(0, 0);
                changes.modifyAtom(atom, false);
            }
        }
        for (MolBond bond : molecule.getBondArray()) {
            // Only the single bond stereo bits are compared; the masked setFlags below leaves the
            // other flag bits as they were.
            final int wedge = bond.getFlags() & MolBond.STEREO1_MASK;
            // && binds tighter than ||: up and down wedges go with chirality, while a wavy bond is
            // cleared only when its switch is on and its first atom has no double bond.
            if (chirality && (wedge == MolBond.STEREO1_UP || wedge == MolBond.STEREO1_DOWN)
                    || singleUpOrDownBond && wedge == MolBond.STEREO1_WAVY && !hasDoubleBond(bond.getAtom1())) {
                bond.setFlags(0, MolBond.STEREO1_MASK);
                // Only the first atom of a wedge bond is marked, unlike the double bond case
                // below, where both ends are.
                changes.modifyAtom(bond.getAtom1(), false);
            }
            // Checked independently of the wedge step, so one bond can lose both kinds of stereo
            // in a single pass.
            if (doubleBond && bond.getStereo2() != 0) {
                bond.setStereo2(0, null, null);
                if (molecule.getDim() != 0) {
                    // with coordinates the drawing itself would give the cis/trans stereo
                    bond.setFlags(MolBond.CTUNSPEC, MolBond.CTUNSPEC);
                }
                changes.modifyAtom(bond.getAtom1(), false);
                changes.modifyAtom(bond.getAtom2(), false);
            }
        }
        return changes;
    }

    private static boolean hasDoubleBond(final MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            // Bond type 2 is a double bond, and one such bond is enough.
            if (atom.getBond(i).getType() == 2) {
                return true;
            }
        }
        return false;
    }

    public boolean isChirality() {
        return chirality;
    }

    public void setChirality(final boolean chirality) {
        final boolean old = this.chirality;
        this.chirality = chirality;
        support.firePropertyChange(CHIRALITY, old, chirality);
    }

    public boolean isDoubleBond() {
        return doubleBond;
    }

    public void setDoubleBond(final boolean doubleBond) {
        final boolean old = this.doubleBond;
        this.doubleBond = doubleBond;
        support.firePropertyChange(DOUBLE_BOND, old, doubleBond);
    }

    public boolean isSingleUpOrDownBond() {
        return singleUpOrDownBond;
    }

    public void setSingleUpOrDownBond(final boolean singleUpOrDownBond) {
        final boolean old = this.singleUpOrDownBond;
        this.singleUpOrDownBond = singleUpOrDownBond;
        support.firePropertyChange(SINGLE_UP_OR_DOWN_BOND, old, singleUpOrDownBond);
    }
}
