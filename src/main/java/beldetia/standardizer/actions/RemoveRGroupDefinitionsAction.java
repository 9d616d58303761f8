/*
 * Clears the R-group definitions of a molecule, but only when it is an RgMolecule with at least
 * one definition, and reports a modification only in that case. Any other molecule comes back
 * untouched with an unmodified Changes record.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action removing R-group definitions.
 */
@StandardizerActionInfo(
    name              = "Remove R-group Definitions",
    actionStringToken = "removergroupdefinitions",
    iconPath          = "/beldetia/standardizer/actions/icons/remove_rgroup_definitions24.png",
    helpText          = "Removes the R-group definitions of the molecule",
    xmlToken          = "RemoveRGroupDefinitions",
    description       = "Removes the R-group definitions of the molecule",
    tags              = "Group"
)
@PublicAPI
public class RemoveRGroupDefinitionsAction extends AbstractStandardizerAction {

    /**
     * Remove R-group definitions action constructor with initial parameters.
     */
    public RemoveRGroupDefinitionsAction(final Map<String, String> params) {
        // The parameter map only goes to the base class; this action reads no parameters of its
        // own.
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        // The instanceof test guards both casts, and the zero-count check keeps a molecule without
        // definitions from being flagged as modified.
        if (molecule instanceof RgMolecule && ((RgMolecule) molecule).getRgroupCount() > 0) {
            ((RgMolecule) molecule).removeRgroupDefinitions();
            changes.setModified(true);
        }
        return changes;
    }
}
