package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action removing explicit hydrogens.
 */
@StandardizerActionInfo(
    name              = "Remove Explicit Hydrogens",
    actionStringToken = "removeexplicith",
    iconPath          = "/beldetia/standardizer/actions/icons/remove_explicit_h24.png",
    helpText          = "Converts the explicit hydrogens of the molecule to implicit ones",
    xmlToken          = "RemoveExplicitH",
    description       = "Removes explicit hydrogens from the molecule",
    tags              = "Hydrogen",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class RemoveExplicitHydrogensAction extends AbstractStandardizerAction {

    /**
     * Remove explicit hydrogens action constructor with initial parameters.
     */
    public RemoveExplicitHydrogensAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("remove explicit H");
    }
}
