/*
 * Turns off the molecule's absolute stereo flag and reports a modification only when the flag was
 * actually on.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the remove absolute stereo information action.
 * 
 */
@StandardizerActionInfo(
    name              = "Remove Absolute Stereo", 
    actionStringToken = "removeabsolutestereo", 
    iconPath          = "/beldetia/standardizer/actions/icons/remove_absolute_stereo24.png", 
    helpText          = "Removes absolute stereo of the molecule",
    xmlToken          = "RemoveAbsoluteStereo",
    description       = "Removes absolute stereo of the molecule",
    tags              = "Stereo"
)
@PublicAPI
public class RemoveAbsoluteStereoAction extends AbstractStandardizerAction {
    
    /**
     * Remove Absolute Stereo action constructor with initial parameters.
     */
    public RemoveAbsoluteStereoAction(final Map<String, String> params) {
        super(params);
    }
    
    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        // Comparing before and after keeps repeated runs quiet: a true flag becomes false and is
        // marked modified, while a false flag stays false and an unmodified Changes is returned.
        final boolean original = molecule.isAbsStereo();
        molecule.setAbsStereo(false);
        if (original != molecule.isAbsStereo()) {
            changes.setModified(true);
        }
        return changes;
    }
}
