package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action adding explicit hydrogens.
 */
@StandardizerActionInfo(
    name              = "Add Explicit Hydrogens",
    actionStringToken = "addexplicith",
    iconPath          = "/beldetia/standardizer/actions/icons/add_explicit_h24.png",
    helpText          = "Converts the implicit hydrogens of the molecule to explicit ones",
    xmlToken          = "AddExplicitH",
    description       = "Adds explicit hydrogens to the molecule",
    tags              = "Hydrogen",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class AddExplicitHydrogensAction extends AbstractStandardizerAction {

    /**
     * Add explicit hydrogens action constructor with initial parameters.
     */
    public AddExplicitHydrogensAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("add explicit H");
    }
}
