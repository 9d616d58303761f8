package beldetia.standardizer.advancedactions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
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
public class RemoveSolventsAction extends AbstractStandardizerAction {

    /** Name of the property change fired when the solvent list changes. */
    public static final String SOLVENT_LIST = "solventlist";

    @Persistent(alias = "SolventDefinition", format = "cxsmarts")
    private List<Molecule> solvents = new ArrayList<Molecule>();
    private List<String> solventIDs = new ArrayList<String>();

    /** The default solvent dictionary: used when useDefaultSolvents is set; a custom solvent added turns it off. */
    private static final List<Molecule> DEFAULT_SOLVENTS = readSolventDictionary();

    private boolean useDefaultSolvents = true;

    /**
     * Remove solvents action constructor with initial parameters.
     */
    public RemoveSolventsAction(final Map<String, String> params) {
        super(params);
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
        final List<Molecule> list = new ArrayList<Molecule>(solvents);
        if (useDefaultSolvents) {
            list.addAll(DEFAULT_SOLVENTS);
        }
        return FragmentMatcher.removeMatching(molecule, list, false);
    }

    public void addSolvent(final String id, final Molecule solvent) {
        solventIDs.add(id);
        solvents.add(solvent);
        useDefaultSolvents = false;
        fireSolventListChange();
    }

    public Molecule getMolecule(final int index) {
        return solvents.get(index);
    }

    public void setMolecule(final int index, final Molecule solvent) {
        solvents.set(index, solvent);
        fireSolventListChange();
    }

    public String getSolventID(final int index) {
        return solventIDs.get(index);
    }

    public void setSolventID(final int index, final String id) {
        solventIDs.set(index, id);
        fireSolventListChange();
    }

    public int getSolventCount() {
        return solvents.size();
    }

    /**
     * @return the custom solvents (a copy)
     */
    public List<Molecule> getSolventList() {
        return new ArrayList<Molecule>(solvents);
    }

    public void removeAllSolvents() {
        solvents.clear();
        solventIDs.clear();
        fireSolventListChange();
    }

    /**
     * Removes the solvents of the given indexes.
     *
     * @param indexes indexes of the solvents to remove
     */
    public void removeSolvents(final int[] indexes) {
        final int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                solvents.remove(sorted[i]);
                solventIDs.remove(sorted[i]);
            }
        }
        fireSolventListChange();
    }

    public void setUseDefaultSolvents(final boolean useDefaultSolvents) {
        this.useDefaultSolvents = useDefaultSolvents;
    }

    private void fireSolventListChange() {
        support.firePropertyChange(SOLVENT_LIST, null, getSolventList());
    }

    @Override
    public RemoveSolventsAction clone() throws CloneNotSupportedException {
        final RemoveSolventsAction clone = (RemoveSolventsAction) super.clone();
        clone.solventIDs = new ArrayList<String>(solventIDs);
        clone.solvents = new ArrayList<Molecule>();
        for (Molecule solvent : solvents) {
            clone.solvents.add(solvent == null ? null : solvent.cloneMolecule());
        }
        return clone;
    }
}
