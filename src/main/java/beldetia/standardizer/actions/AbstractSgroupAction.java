package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base class of the actions modifying S-groups. The S-groups named in the comma-separated
 * exclude list ("exclude" parameter) are left untouched.
 */
@PublicAPI
public abstract class AbstractSgroupAction extends AbstractStandardizerAction {

    public static final String EXCLUDE = "Exclude";

    /** the changes of the current standardization */
    protected Changes changes;

    protected AbstractSgroupAction(final Map<String, String> params) {
        super(params);
        if (params != null && params.get(EXCLUDE.toLowerCase()) != null) {
            setExcludeString(params.get(EXCLUDE.toLowerCase()));
        }
    }

    /**
     * Splits a comma-separated list of group names.
     *
     * @param names the comma-separated names
     * @return the trimmed names, or null if there are none
     */
    protected List<String> parseGroupNames(final String names) {
        if (names == null || names.trim().isEmpty()) {
            return null;
        }
        final List<String> result = new ArrayList<String>();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                result.add(name.trim());
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Expands or contracts the expandable S-groups that the exclude list does not name.
     *
     * @param mol the molecule
     * @param expand true to expand, false to contract
     * @return the changes: the atoms of the groups that changed
     */
    protected Changes expandOrContract(final Molecule mol, final boolean expand) {
        changes = new Changes(mol);
        final List<String> exclude = parseGroupNames(getExcludeString());
        for (Sgroup sgroup : mol.getSgroupArray()) {
            if (sgroup instanceof Expandable && (exclude == null || !exclude.contains(sgroup.getSubscript()))
                    && (expand ? ((Expandable) sgroup).expand(0) : ((Expandable) sgroup).contract(0))) {
                changes.modifyAllAtoms(Arrays.asList(sgroup.getAtomArray()));
            }
        }
        return changes;
    }

    /**
     * @return the comma-separated names of the S-groups to exclude
     */
    public abstract String getExcludeString();

    /**
     * @param excludeString the comma-separated names of the S-groups to exclude
     */
    public abstract void setExcludeString(String excludeString);
}
