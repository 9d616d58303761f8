package beldetia.standardizer.advancedactions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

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
public class StripSaltsAction extends AbstractFragmentRemovalAction {

    /** Name of the property change fired when the salt list changes. */
    public static final String SALT_LIST = "saltlist";
    public static final String DONT_REMOVE_LAST_COMPONENT = "DontRemoveLastComponent";

    @Persistent(alias = DONT_REMOVE_LAST_COMPONENT)
    private boolean dontRemoveLastComponent = false;

    /** The default salt dictionary. */
    private static final List<Molecule> DEFAULT_SALTS = readSaltDictionary();

    /**
     * Strip salts action constructor with initial parameters.
     */
    public StripSaltsAction(final Map<String, String> params) {
        super(params, SALT_LIST, DEFAULT_SALTS);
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
        return removeFragments(molecule, dontRemoveLastComponent);
    }

    public void addSalt(final String id, final Molecule salt) {
        addFragment(id, salt);
    }

    public String getSaltID(final int index) {
        return getFragmentID(index);
    }

    public void setSaltID(final int index, final String id) {
        setFragmentID(index, id);
    }

    public int getSaltCount() {
        return getFragmentCount();
    }

    /**
     * @return the custom salts (a copy)
     */
    public List<Molecule> getSaltList() {
        return getFragmentList();
    }

    public void removeAllSalts() {
        removeAllFragments();
    }

    /**
     * Removes the salts of the given indexes.
     *
     * @param indexes indexes of the salts to remove
     */
    public void removeSalts(final int[] indexes) {
        removeFragments(indexes);
    }

    public void setUseDefaultSalts(final boolean useDefaultSalts) {
        setUseDefaults(useDefaultSalts);
    }

    public boolean isDontRemoveLastComponent() {
        return dontRemoveLastComponent;
    }

    public void setDontRemoveLastComponent(final boolean dontRemoveLastComponent) {
        final boolean old = this.dontRemoveLastComponent;
        this.dontRemoveLastComponent = dontRemoveLastComponent;
        support.firePropertyChange(DONT_REMOVE_LAST_COMPONENT, old, dontRemoveLastComponent);
    }
}
