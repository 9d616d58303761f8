/*
 * Clears the extra label on every atom of the molecule and records each atom that had one as
 * modified.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the remove atom values action.
 * 
 */
@StandardizerActionInfo(
    name              = "Remove Atom Values",
    actionStringToken = "removeatomvalues",
    iconPath          = "/beldetia/standardizer/actions/icons/remove_atom_values24.png",
    helpText          = "Removes atom values",
    xmlToken          = "RemoveAtomValues",
    description       = "Removes atom values",
    tags              = "Data"
)
@PublicAPI
public final class RemoveAtomValuesAction extends AbstractStandardizerAction {
    
    /**
     * Remove Atom Values action constructor with initial parameters.
     */
    public RemoveAtomValuesAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) {
        final Changes changes = new Changes(molecule);
        for (MolAtom atom : molecule.getAtomArray()) {
            // The label is read before clearing because afterwards it is always null and could no
            // longer show whether anything changed.
            final String original = atom.getExtraLabel();
            atom.setExtraLabel(null);
            // Any non-null label counts, so an empty-string label is recorded as a change too;
            // atoms that already had no label are cleared but not recorded, and a molecule with no
            // atoms gives an empty Changes.
            if (original != null) {
                changes.modifyAtom(atom, false);
            }
        }
        return changes;
    }
}
