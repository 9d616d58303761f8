/*
 * Puts every stereocentre that has a parity but no stereo group into a single group. The group is
 * absolute when the "absolute" switch is on or the molecule is flagged absolute. Otherwise it is a
 * new AND or OR group, chosen by the type and numbered one above the highest existing group of
 * that kind. Only the atoms given a group are marked modified.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action converting stereo information to enhanced stereo.
 */
@StandardizerActionInfo(
    name              = "Convert to Enhanced Stereo",
    actionStringToken = "converttoenhancedstereo",
    iconPath          = "/beldetia/standardizer/actions/icons/convert_to_enhanced_stereo24.png",
    helpText          = "Converts the stereo information of the molecule to enhanced stereo",
    xmlToken          = "ConvertToEnhancedStereo",
    editorClassName   = "beldetia.standardizer.actions.editors.ConvertToEnhancedStereoActionEditor",
    description       = "Converts the stereo information of the molecule to enhanced stereo",
    tags              = "Stereo"
)
@PublicAPI
public class ConvertToEnhancedStereoAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "Type";
    public static final String ABSOLUTE = "Absolute";

    /**
     * The enhanced stereo group of stereocenters without enhanced stereo flag.
     */
    public enum Type {
        AND, OR
    }

    @Persistent(alias = TYPE_KEY)
    private Type type = Type.AND;

    @Persistent(alias = ABSOLUTE)
    private boolean absolute = false;

    /**
     * Convert to enhanced stereo action constructor with initial parameters.
     */
    public ConvertToEnhancedStereoAction(final Map<String, String> params) {
        super(params);
        // Looked up by lowercase key, trimmed and upper-cased; an unknown name leaves the type
        // unchanged and flags the action invalid.
        String value = params.get(TYPE_KEY.toLowerCase());
        if (value != null) {
            try {
                setType(Type.valueOf(value.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                setValid(false);
            }
        }
        if (params.containsKey(ABSOLUTE.toLowerCase())) {
            setAbsolute(Boolean.parseBoolean(params.get(ABSOLUTE.toLowerCase())));
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        // Both the absolute switch and the molecule's own absolute flag override the type.
        final int groupType = absolute || molecule.isAbsStereo() ? MolAtom.STGRP_ABS
                : type == Type.AND ? MolAtom.STGRP_AND : MolAtom.STGRP_OR;
        // Holds the highest number among existing groups of the chosen kind and stays 0 when there
        // are none, so the new group is 1. Example: AND groups 1 and 3 present give a new AND
        // group 4.
        int number = 0;
        for (MolAtom atom : molecule.getAtomArray()) {
            // Absolute groups are not numbered, so their numbers are ignored.
            if (atom.getStereoGroupType() == groupType && groupType != MolAtom.STGRP_ABS) {
                number = Math.max(number, atom.getStereoGroupNumber());
            }
        }
        for (MolAtom atom : molecule.getAtomArray()) {
            // Atoms without parity, or already in any group, are left alone.
            if (atom.getParity() != 0 && atom.getStereoGroupType() == 0) {
                // All converted atoms share the one new number; absolute ones get 0.
                atom.setStereoGroup(groupType, groupType == MolAtom.STGRP_ABS ? 0 : number + 1);
                changes.modifyAtom(atom, false);
            }
        }
        return changes;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type old = this.type;
        this.type = type;
        setValid(type != null);
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setAbsolute(final boolean absolute) {
        final boolean old = this.absolute;
        this.absolute = absolute;
        support.firePropertyChange(ABSOLUTE, old, absolute);
    }
}
