/*
 * Rewrites how double bonds whose calculated stereo is both cis and trans are drawn. The target is
 * either a crossed double bond (the CTUNSPEC flag) or a plain double bond with a wavy single bond
 * at one of its ends. The target type comes from the "type" parameter at construction or from
 * setType. standardize1 visits every bond and uses findSingleBond to locate wavy or plain single
 * neighbours. The end atoms of each converted bond are recorded in the returned Changes.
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
 * Implements the action converting the representation of double bonds with unknown stereo.
 */
@StandardizerActionInfo(
    name              = "Convert Double Bonds",
    actionStringToken = "convertdoublebonds",
    iconPath          = "/beldetia/standardizer/actions/icons/convert_double_bonds24.png",
    helpText          = "Converts double bonds of unknown stereo to crossed or wiggly representation",
    xmlToken          = "ConvertDoubleBonds",
    editorClassName   = "beldetia.standardizer.actions.editors.ConvertDoubleBondsActionEditor",
    description       = "Converts the representation of double bonds of unknown stereo",
    tags              = "Stereo"
)
@PublicAPI
public class ConvertDoubleBondsAction extends AbstractStandardizerAction {

    /**
     * This key serves as the persistent alias and the property change name; the constructor looks
     * it up in lowercase, as "type".
     */
    public static final String TYPE_KEY = "Type";

    /**
     * The target representations.
     */
    public enum Type {
        CROSSED, WIGGLY
    }

    @Persistent(alias = TYPE_KEY)
    private Type type = Type.CROSSED;

    /**
     * Convert double bonds action constructor with initial parameters.
     */
    public ConvertDoubleBondsAction(final Map<String, String> params) {
        super(params);
        // The value is trimmed and matched case-insensitively, so " wiggly " gives WIGGLY. An
        // unknown value keeps the CROSSED default but marks the action invalid.
        String value = params.get(TYPE_KEY.toLowerCase());
        if (value != null) {
            try {
                setType(Type.valueOf(value.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                setValid(false);
            }
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        for (MolBond bond : molecule.getBondArray()) {
            if (bond.calcStereo2() != (MolBond.CIS | MolBond.TRANS)) {
                continue;
            }
            final boolean crossed = (bond.getFlags() & MolBond.CTUNSPEC) != 0;
            final MolBond wiggly = findSingleBond(bond, true);
            // The bond is changed when it is not crossed yet or a wavy single bond remains at
            // either end. Each clearing makes that bond stop matching, so the loop searches again
            // and ends only when no wavy bond is left at either end.
            if (type == Type.CROSSED && (!crossed || wiggly != null)) {
                bond.setFlags(MolBond.CTUNSPEC, MolBond.CTUNSPEC);
                for (MolBond b = wiggly; b != null; b = findSingleBond(bond, true)) {
                    b.setFlags(0, MolBond.STEREO1_MASK);
                }
            } else if (type == Type.WIGGLY && (crossed || wiggly == null)) {
                final MolBond single = wiggly != null ? wiggly : findSingleBond(bond, false);
                if (single == null) {
                    continue; // no single bond to take the wavy form: the bond stays as it is
                }
                bond.setFlags(0, MolBond.CTUNSPEC);
                // The single bond is swapped so that its first atom lies on the double bond, which
                // is the end its stereo1 flag refers to.
                if (single.getAtom1() != bond.getAtom1() && single.getAtom1() != bond.getAtom2()) {
                    single.swap();
                }
                single.setFlags(MolBond.STEREO1_WAVY, MolBond.STEREO1_MASK);
            } else {
                continue;
            }
            changes.modifyAtom(bond.getAtom1(), false);
            changes.modifyAtom(bond.getAtom2(), false);
        }
        return changes;
    }

    /** A single bond at an end of the double bond: a wiggly one, whichever way it points, or any plain one. */
    private static MolBond findSingleBond(final MolBond doubleBond, final boolean wiggly) {
        // Atom1's bonds are searched before atom2's, and the first single bond whose stereo bits
        // are wavy (or zero, for a plain bond) is returned. The double bond itself never matches
        // because its type is not 1.
        for (MolAtom end : new MolAtom[] {doubleBond.getAtom1(), doubleBond.getAtom2()}) {
            for (int i = 0; i < end.getBondCount(); i++) {
                final MolBond b = end.getBond(i);
                final int stereo = b.getFlags() & MolBond.STEREO1_MASK;
                if (b.getType() == 1 && (wiggly ? stereo == MolBond.STEREO1_WAVY : stereo == 0)) {
                    return b;
                }
            }
        }
        return null;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type old = this.type;
        this.type = type;
        // A null type marks the action invalid; listeners receive both the old and the new value.
        setValid(type != null);
        support.firePropertyChange(TYPE_KEY, old, type);
    }
}
