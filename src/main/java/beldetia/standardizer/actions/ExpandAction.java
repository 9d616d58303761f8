package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action expanding the stoichiometry of the molecule.
 */
@StandardizerActionInfo(
    name              = "Expand",
    actionStringToken = "expand",
    iconPath          = "/beldetia/standardizer/actions/icons/expand_stoichiometry24.png",
    helpText          = "Expands the components of the molecule by their stoichiometry or by a custom property",
    xmlToken          = "Expand",
    editorClassName   = "beldetia.standardizer.actions.editors.ExpandActionEditor",
    description       = "Expands the stoichiometry of the molecule",
    tags              = "Fragment"
)
@PublicAPI
public class ExpandAction extends AbstractStandardizerAction {

    public static final String STOICHIOMETRY = "Stoichiometry";

    @Persistent(alias = STOICHIOMETRY)
    private String stoichiometry = STOICHIOMETRY;

    /**
     * Expand action constructor with initial parameters.
     */
    public ExpandAction(final Map<String, String> params) {
        super(params);
        if (params.get(STOICHIOMETRY.toLowerCase()) != null) {
            stoichiometry = params.get(STOICHIOMETRY.toLowerCase());
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("expand");
    }

    public String getStoichiometry() {
        return stoichiometry;
    }

    public void setStoichiometry(final String stoichiometry) {
        final String old = this.stoichiometry;
        this.stoichiometry = stoichiometry;
        support.firePropertyChange(STOICHIOMETRY, old, stoichiometry);
    }
}
