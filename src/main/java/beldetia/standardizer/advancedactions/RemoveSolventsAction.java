package beldetia.standardizer.advancedactions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.List;
import java.util.Map;

/**
 * Defines the remove solvents action: removes the solvent components of the molecule. The solvents are
 * given by a custom solvent list, or the default solvent dictionary is used.
 */
@StandardizerActionInfo(
    name              = "Remove Solvents",
    actionStringToken = "removesolvents",
    iconPath          = "/beldetia/standardizer/actions/icons/remove_solvents24.png",
    helpText          = "Removes the solvent components of the molecule",
    xmlToken          = "RemoveSolvents",
    editorClassName   = "beldetia.standardizer.actions.editors.RemoveSolventsActionEditor",
    description       = "Removes solvents from the molecule",
    tags              = "Fragment"
)
@PublicAPI
public class RemoveSolventsAction extends AbstractFragmentRemovalAction {

    /** Name of the property change fired when the solvent list changes. */
    public static final String SOLVENT_LIST = "solventlist";

    /** The default solvent dictionary. */
    private static final List<Molecule> DEFAULT_SOLVENTS = readSolventDictionary();

    /**
     * Remove solvents action constructor with initial parameters.
     */
    public RemoveSolventsAction(final Map<String, String> params) {
        super(params, SOLVENT_LIST, DEFAULT_SOLVENTS);
    }

    /**
     * Reads the default solvent dictionary.
     *
     * @return the solvents, each with its name in the "ID" property
     */
    public static List<Molecule> readSolventDictionary() {
        return FragmentMatcher.readDictionary("solvents.txt");
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        return removeFragments(molecule, false);
    }

    public void addSolvent(final String id, final Molecule solvent) {
        addFragment(id, solvent);
    }

    public String getSolventID(final int index) {
        return getFragmentID(index);
    }

    public void setSolventID(final int index, final String id) {
        setFragmentID(index, id);
    }

    public int getSolventCount() {
        return getFragmentCount();
    }

    /**
     * @return the custom solvents (a copy)
     */
    public List<Molecule> getSolventList() {
        return getFragmentList();
    }

    public void removeAllSolvents() {
        removeAllFragments();
    }

    /**
     * Removes the solvents of the given indexes.
     *
     * @param indexes indexes of the solvents to remove
     */
    public void removeSolvents(final int[] indexes) {
        removeFragments(indexes);
    }

    public void setUseDefaultSolvents(final boolean useDefaultSolvents) {
        setUseDefaults(useDefaultSolvents);
    }
}
