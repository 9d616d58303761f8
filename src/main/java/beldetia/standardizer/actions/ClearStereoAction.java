package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action clearing stereo information.
 */
@StandardizerActionInfo(
    name              = "Clear Stereo",
    actionStringToken = "clearstereo",
    iconPath          = "/beldetia/standardizer/actions/icons/clear_stereo24.png",
    helpText          = "Clears the stereo information of the molecule",
    xmlToken          = "ClearStereo",
    editorClassName   = "beldetia.standardizer.actions.editors.ClearStereoActionEditor",
    description       = "Clears the stereo information of the molecule",
    tags              = "Stereo"
)
@PublicAPI
public class ClearStereoAction extends AbstractStandardizerAction {

    public static final String CHIRALITY = "Chirality";
    public static final String DOUBLE_BOND = "DoubleBond";
    public static final String SINGLE_UP_OR_DOWN_BOND = "SingleUpOrDownBond";

    @Persistent(alias = CHIRALITY)
    private boolean chirality = true;

    @Persistent(alias = DOUBLE_BOND)
    private boolean doubleBond = true;

    @Persistent(alias = SINGLE_UP_OR_DOWN_BOND)
    private boolean singleUpOrDownBond = false;

    /**
     * Clear stereo action constructor with initial parameters.
     */
    public ClearStereoAction(final Map<String, String> params) {
        super(params);
        if (params.containsKey(CHIRALITY.toLowerCase())) {
            setChirality(Boolean.parseBoolean(params.get(CHIRALITY.toLowerCase())));
        }
        if (params.containsKey(DOUBLE_BOND.toLowerCase())) {
            setDoubleBond(Boolean.parseBoolean(params.get(DOUBLE_BOND.toLowerCase())));
        }
        if (params.containsKey(SINGLE_UP_OR_DOWN_BOND.toLowerCase())) {
            setSingleUpOrDownBond(Boolean.parseBoolean(params.get(SINGLE_UP_OR_DOWN_BOND.toLowerCase())));
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("clear stereo");
    }

    public boolean isChirality() {
        return chirality;
    }

    public void setChirality(final boolean chirality) {
        final boolean old = this.chirality;
        this.chirality = chirality;
        support.firePropertyChange(CHIRALITY, old, chirality);
    }

    public boolean isDoubleBond() {
        return doubleBond;
    }

    public void setDoubleBond(final boolean doubleBond) {
        final boolean old = this.doubleBond;
        this.doubleBond = doubleBond;
        support.firePropertyChange(DOUBLE_BOND, old, doubleBond);
    }

    public boolean isSingleUpOrDownBond() {
        return singleUpOrDownBond;
    }

    public void setSingleUpOrDownBond(final boolean singleUpOrDownBond) {
        final boolean old = this.singleUpOrDownBond;
        this.singleUpOrDownBond = singleUpOrDownBond;
        support.firePropertyChange(SINGLE_UP_OR_DOWN_BOND, old, singleUpOrDownBond);
    }
}
