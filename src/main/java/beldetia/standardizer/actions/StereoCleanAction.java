/*
 * Removes stereo marks judged invalid from a molecule as a standardizer step: wedges first, then
 * enhanced stereo, both through static StereoCorrector calls that edit the molecule in place.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.stereo.StereoCorrector;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import java.util.Map;

@StandardizerActionInfo(
        name = "Clean Stereo",
        description = "Cleans stereo information the molecule",
        actionStringToken = "cleanstereo",
        iconPath = "/beldetia/standardizer/actions/icons/clear_stereo24.png",
        xmlToken = "CleanStereo",
        helpText = "Cleans stereo information the molecule"
)
public class StereoCleanAction extends AbstractStandardizerAction {

    public StereoCleanAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) throws IllegalArgumentException {
        StereoCorrector.removeInvalidWedges(mol);
        StereoCorrector.removeInvalidEnhancedStereo(mol);
        // No Changes object is built, so null is returned instead of a record of what the two
        // calls altered.
        return null;
    }

}
