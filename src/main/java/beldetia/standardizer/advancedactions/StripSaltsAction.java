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
 * Defines the strip salts action: removes the salt components of the molecule. The salts are
 * given by a custom salt list, or the default salt dictionary is used.
 */
@StandardizerActionInfo(
    name              = "Strip Salts",
    actionStringToken = "stripsalts",
    iconPath          = "/beldetia/standardizer/actions/icons/strip_salts24.png",
    helpText          = "Removes the salt components of the molecule",
    xmlToken          = "StripSalts",
    editorClassName   = "beldetia.standardizer.actions.editors.StripSaltsActionEditor",
    description       = "Removes salts from the molecule",
    tags              = "Fragment"
)
@PublicAPI
public class StripSaltsAction extends AbstractStandardizerAction {

    /** Name of the property change fired when the salt list changes. */
    public static final String SALT_LIST = "saltlist";
    public static final String DONT_REMOVE_LAST_COMPONENT = "DontRemoveLastComponent";

    @Persistent(alias = DONT_REMOVE_LAST_COMPONENT)
    private boolean dontRemoveLastComponent = false;

    @Persistent(alias = "SaltDefinition", format = "cxsmarts")
    private List<Molecule> salts = new ArrayList<Molecule>();
    private List<String> saltIDs = new ArrayList<String>();

    /** The default salt dictionary: used when useDefaultSalts is set; a custom salt added turns it off. */
    private static final List<Molecule> DEFAULT_SALTS = readSaltDictionary();

    private boolean useDefaultSalts = true;

    /**
     * Strip salts action constructor with initial parameters.
     */
    public StripSaltsAction(final Map<String, String> params) {
        super(params);
        if (params.containsKey(DONT_REMOVE_LAST_COMPONENT.toLowerCase())) {
            setDontRemoveLastComponent(Boolean.parseBoolean(params.get(DONT_REMOVE_LAST_COMPONENT.toLowerCase())));
        }
    }

    /**
     * Reads the default salt dictionary.
     *
     * @return the salts, each with its name in the "ID" property
     */
    public static List<Molecule> readSaltDictionary() {
        return FragmentMatcher.readDictionary("salts.txt");
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final List<Molecule> list = new ArrayList<Molecule>(salts);
        if (useDefaultSalts) {
            list.addAll(DEFAULT_SALTS);
        }
        return FragmentMatcher.removeMatching(molecule, list, dontRemoveLastComponent);
    }

    public void addSalt(final String id, final Molecule salt) {
        saltIDs.add(id);
        salts.add(salt);
        useDefaultSalts = false;
        fireSaltListChange();
    }

    public Molecule getMolecule(final int index) {
        return salts.get(index);
    }

    public void setMolecule(final int index, final Molecule salt) {
        salts.set(index, salt);
        fireSaltListChange();
    }

    public String getSaltID(final int index) {
        return saltIDs.get(index);
    }

    public void setSaltID(final int index, final String id) {
        saltIDs.set(index, id);
        fireSaltListChange();
    }

    public int getSaltCount() {
        return salts.size();
    }

    /**
     * @return the custom salts (a copy)
     */
    public List<Molecule> getSaltList() {
        return new ArrayList<Molecule>(salts);
    }

    public void removeAllSalts() {
        salts.clear();
        saltIDs.clear();
        fireSaltListChange();
    }

    /**
     * Removes the salts of the given indexes.
     *
     * @param indexes indexes of the salts to remove
     */
    public void removeSalts(final int[] indexes) {
        final int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                salts.remove(sorted[i]);
                saltIDs.remove(sorted[i]);
            }
        }
        fireSaltListChange();
    }

    public void setUseDefaultSalts(final boolean useDefaultSalts) {
        this.useDefaultSalts = useDefaultSalts;
    }

    public boolean isDontRemoveLastComponent() {
        return dontRemoveLastComponent;
    }

    public void setDontRemoveLastComponent(final boolean dontRemoveLastComponent) {
        final boolean old = this.dontRemoveLastComponent;
        this.dontRemoveLastComponent = dontRemoveLastComponent;
        support.firePropertyChange(DONT_REMOVE_LAST_COMPONENT, old, dontRemoveLastComponent);
    }

    private void fireSaltListChange() {
        support.firePropertyChange(SALT_LIST, null, getSaltList());
    }

    @Override
    public StripSaltsAction clone() throws CloneNotSupportedException {
        final StripSaltsAction clone = (StripSaltsAction) super.clone();
        clone.saltIDs = new ArrayList<String>(saltIDs);
        clone.salts = new ArrayList<Molecule>();
        for (Molecule salt : salts) {
            clone.salts.add(salt == null ? null : salt.cloneMolecule());
        }
        return clone;
    }
}
