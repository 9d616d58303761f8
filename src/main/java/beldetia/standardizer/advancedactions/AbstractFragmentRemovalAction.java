package beldetia.standardizer.advancedactions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base class of the actions removing the components of the molecule that match a list of fragments
 * (salts, solvents): a custom list with their IDs, or the default dictionary.
 */
@PublicAPI
public abstract class AbstractFragmentRemovalAction extends AbstractStandardizerAction {

    /** Name of the property change fired when the fragment list changes. */
    private final String listProperty;

    @Persistent(format = "cxsmarts")
    private List<Molecule> fragments = new ArrayList<Molecule>();
    private List<String> fragmentIDs = new ArrayList<String>();

    /** The default dictionary: used when useDefaults is set; a custom fragment added turns it off. */
    private final List<Molecule> defaults;

    private boolean useDefaults = true;

    protected AbstractFragmentRemovalAction(final Map<String, String> params, final String listProperty,
            final List<Molecule> defaults) {
        super(params);
        this.listProperty = listProperty;
        this.defaults = defaults;
    }

    /**
     * Removes the components matching a custom fragment, or a default one when the defaults are used.
     */
    protected Changes removeFragments(final Molecule molecule, final boolean dontRemoveLastComponent) {
        final List<Molecule> list = new ArrayList<Molecule>(fragments);
        if (useDefaults) {
            list.addAll(defaults);
        }
        return FragmentMatcher.removeMatching(molecule, list, dontRemoveLastComponent);
    }

    protected void addFragment(final String id, final Molecule fragment) {
        fragmentIDs.add(id);
        fragments.add(fragment);
        useDefaults = false;
        fireListChange();
    }

    public Molecule getMolecule(final int index) {
        return fragments.get(index);
    }

    public void setMolecule(final int index, final Molecule fragment) {
        fragments.set(index, fragment);
        fireListChange();
    }

    protected String getFragmentID(final int index) {
        return fragmentIDs.get(index);
    }

    protected void setFragmentID(final int index, final String id) {
        fragmentIDs.set(index, id);
        fireListChange();
    }

    protected int getFragmentCount() {
        return fragments.size();
    }

    /**
     * @return the custom fragments (a copy)
     */
    protected List<Molecule> getFragmentList() {
        return new ArrayList<Molecule>(fragments);
    }

    protected void removeAllFragments() {
        fragments.clear();
        fragmentIDs.clear();
        fireListChange();
    }

    /**
     * Removes the fragments of the given indexes.
     *
     * @param indexes indexes of the fragments to remove
     */
    protected void removeFragments(final int[] indexes) {
        final int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                fragments.remove(sorted[i]);
                fragmentIDs.remove(sorted[i]);
            }
        }
        fireListChange();
    }

    protected void setUseDefaults(final boolean useDefaults) {
        this.useDefaults = useDefaults;
    }

    private void fireListChange() {
        support.firePropertyChange(listProperty, null, getFragmentList());
    }

    @Override
    public AbstractFragmentRemovalAction clone() throws CloneNotSupportedException {
        final AbstractFragmentRemovalAction clone = (AbstractFragmentRemovalAction) super.clone();
        clone.fragmentIDs = new ArrayList<String>(fragmentIDs);
        clone.fragments = new ArrayList<Molecule>();
        for (Molecule fragment : fragments) {
            clone.fragments.add(fragment == null ? null : fragment.cloneMolecule());
        }
        return clone;
    }
}
