/*
 * Ungroups every data S-group of the molecule and reports the molecule as modified if at least one
 * was found. Other S-group types are skipped, and a molecule without S-groups is returned with an
 * unmodified Changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the remove attached data action.
 * 
 */
@StandardizerActionInfo(
    name              = "Remove Attached Data", 
    actionStringToken = "removeattacheddata", 
    iconPath          = "/beldetia/standardizer/actions/icons/remove_attached_data24.png", 
    helpText          = "Removes Attached Data",
    xmlToken          = "RemoveAttachedData",
    description       = "Removes Attached Data",
    tags              = "Data"
)
@PublicAPI
public final class RemoveAttachedDataAction extends AbstractStandardizerAction {

    /**
     * Remove Attached Data action constructor with initial parameters.
     */
    public RemoveAttachedDataAction(final Map<String, String> params) {
        super(params);
    }
    
    @Override
    protected Changes standardize1(final Molecule molecule) {
        final Changes changes = new Changes(molecule);
        // The array is fetched once and then walked, so each data S-group present at the start is
        // visited exactly once.
        final Sgroup[] sgroups = molecule.getSgroupArray();
        // A null array means there is nothing to ungroup, and the Changes object stays unmodified.
        if (sgroups != null) {
            for (int i = 0; i < sgroups.length; i++) {
                if (sgroups[i] instanceof DataSgroup) {
                    molecule.ungroupSgroup(sgroups[i]);
                    // The flag is set once per data S-group, which is harmless because setting it
                    // again does not change the result: three data groups still give a single
                    // modified state.
                    changes.setModified(true);
                }
            }
        }
        return changes;
    }
}
