/*
 * Dearomatizes the molecule and reports the resulting bond type changes; the action reads no
 * parameters of its own.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.BondTypeChangeCollector;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the dearomatization action.
 */
@StandardizerActionInfo(
    name              = "Dearomatize",
    actionStringToken = "dearomatize",
    iconPath          = "/beldetia/standardizer/actions/icons/dearomatize24.png",
    helpText          = "Dearomatizes the molecule",
    xmlToken          = "Dearomatize",
    description       = "Dearomatizes the molecule",
    tags              = "Aromaticity",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class DearomatizeAction extends AbstractStandardizerAction {

    /**
     * Dearomatize action constructor with initial parameters.
     */
    public DearomatizeAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        // The changes object is made before the molecule is altered, and the bond type collector
        // runs only after dearomatize, so it is given the molecule in its final state along with
        // these changes.
        Changes changes = new Changes(molecule);
        molecule.dearomatize();
        new BondTypeChangeCollector().collect(molecule, changes);
        return changes;
    }
}
