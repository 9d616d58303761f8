/*
 * Marks a molecule as having absolute stereo. The change is flagged only when the flag was not
 * already set.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the set absolute stereo action.
 */
@StandardizerActionInfo(
    name              = "Set Absolute Stereo",
    actionStringToken = "setabsolutestereo",
    iconPath          = "/beldetia/standardizer/actions/icons/set_absolute_stereo24.png",
    helpText          = "Sets absolute stereo of the molecule",
    xmlToken          = "SetAbsoluteStereo",
    description       = "Sets absolute stereo of the molecule",
    tags              = "Stereo"
)
@PublicAPI
public class SetAbsoluteStereoAction extends AbstractStandardizerAction {

    /**
     * Set absolute stereo action constructor with initial parameters.
     */
    public SetAbsoluteStereoAction(final Map<String, String> params) {
        // No parameters are read here; the map goes only to the base class.
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        // An already absolute molecule is left alone, so running the action twice reports a
        // modification only the first time.
        if (!molecule.isAbsStereo()) {
            molecule.setAbsStereo(true);
            changes.setModified(true);
        }
        return changes;
    }
}
