/*
 * Contracts the expandable S-groups of the molecule, except those named in the comma-separated
 * exclude list, and reports the atoms of each group that changed. The list is kept in this class
 * and filled through the base constructor when an "exclude" parameter is present.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

@StandardizerActionInfo(
        name = "Contract S-groups",
        description = "Contracts S-groups of the molecule",
        iconPath = "/beldetia/standardizer/actions/icons/contract24.png",
        editorClassName = "beldetia.standardizer.actions.editors.SgroupsActionEditor",
        actionStringToken = "contractsgroups",
        xmlToken = "ContractSgroups",
        tags = "Group",
        helpText = "Contracts S-groups of the molecule"
)
@PublicAPI
public class ContractSgroupsAction extends AbstractSgroupAction {

    /**
     * Has no initializer, so the value the base constructor stores through setExcludeString is not
     * overwritten when this class's field initializers run afterwards.
     */
    @Persistent(alias = "Exclude")
    protected String excludeString;

    public ContractSgroupsAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) {
        return expandOrContract(mol, false);
    }

    @Override
    public void setExcludeString(String excludeString) {
        this.excludeString = excludeString;
    }

    @Override
    public String getExcludeString() {
        return excludeString;
    }

}
