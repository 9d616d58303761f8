/*
 * Rearranges a molecule's stereo wedges through its own stereoClean method, then has a
 * BondStereoChangeCollector fill a Changes object for the molecule, which is returned as the
 * step's result.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.BondStereoChangeCollector;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

@StandardizerActionInfo(
        name = "Wedge Clean",
        description = "Rearranges the wedges of the molecule",
        actionStringToken = "wedgeclean",
        iconPath = "/beldetia/standardizer/actions/icons/clean_wedges24.png",
        xmlToken = "WedgeClean",
        tags = "Clean",
        helpText = "Rearranges the wedges of the molecule",
        license = "no license"
)
@PublicAPI
public final class WedgeCleanAction extends AbstractStandardizerAction {

    public WedgeCleanAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) {
        Changes changes = new Changes(mol);
        mol.stereoClean();
        // The collector runs after stereoClean on the same molecule and on the Changes made before
        // the clean, so it sees the cleaned bonds.
        new BondStereoChangeCollector().collect(mol, changes);
        return changes;
    }

}
