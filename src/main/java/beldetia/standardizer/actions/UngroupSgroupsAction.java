/*
 * Removes superatom and generic S-groups from a molecule while keeping their atoms, optionally
 * sparing groups whose subscript is listed in the persisted exclude string. standardize1 resets
 * the inherited changes field, parses excludeString with parseGroupNames and passes the list to
 * ungroupSgroups. A null list ungroups every group of the two types in bulk; otherwise each
 * top-level group's tree is walked by ungroupSgroupsRecursively, which decides per group by
 * subscript. Atoms inside the groups and their connected atoms are recorded in changes before any
 * group is removed.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@StandardizerActionInfo(
        name = "Ungroup S-groups",
        description = "Ungroups S-groups of the molecule",
        iconPath = "/beldetia/standardizer/actions/icons/ungroup24.png",
        editorClassName = "beldetia.standardizer.actions.editors.SgroupsActionEditor",
        actionStringToken = "ungroupsgroups",
        xmlToken = "UngroupSgroups",
        tags = "Group",
        helpText = "Ungroups S-groups of the molecule"
)
@PublicAPI
public class UngroupSgroupsAction extends AbstractSgroupAction {

    /**
     * Persisted under the alias Exclude; parsed afresh on each standardize1 call, and a null parse
     * result means nothing is excluded.
     */
    @Persistent(alias = "Exclude")
    protected String excludeString;

    public UngroupSgroupsAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) {
        // A new Changes per call, filled by ungroupSgroups, so atoms from an earlier molecule
        // never carry over.
        changes = new Changes(mol);
        ungroupSgroups(mol, parseGroupNames(excludeString));
        return changes;
    }

    private void ungroupSgroups(Molecule mol, List<String> sgroupsToExclude) {
        if (sgroupsToExclude == null) {
            Sgroup[] sgroups = SgroupUtil.filterSgroups(mol.getSgroupArray(), Sgroup.ST_SUPERATOM, Sgroup.ST_GENERIC);
            // Atoms are gathered before ungrouping, while the groups still exist.
            MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);
            changes.addAllAtoms(Arrays.asList(atomsInSgroups));
            changes.addAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
            mol.ungroupSgroups(Sgroup.ST_SUPERATOM);
            mol.ungroupSgroups(Sgroup.ST_GENERIC);
        } else {
            // The contracted setting is forced to true for the walk and restored afterwards, so
            // the caller sees its original value.
            boolean isGUIContracted = mol.isGUIContracted();
            mol.setGUIContracted(true);
            Sgroup[] sgroups = SgroupUtil.filterSgroups(mol.getSgroupArray(),
                    Sgroup.ST_SUPERATOM, Sgroup.ST_GENERIC);
            MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);
            changes.modifyAllAtoms(Arrays.asList(atomsInSgroups));
            changes.modifyAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
            for (int i = 0; i < sgroups.length; i++) {
                Sgroup sgroup = sgroups[i];
                // Only root groups start a walk; nested groups are reached through their parents,
                // so each is visited once, and null entries are skipped.
                if (sgroup != null && sgroup.getParentSgroup() == null) {
                    ungroupSgroupsRecursively(mol, sgroup, sgroupsToExclude);
                }
            }
            mol.setGUIContracted(isGUIContracted);
        }
    }

    /**
     * A leaf is ungrouped unless excluded; an expandable parent is expanded if needed, its
     * children handled, then it is ungrouped or, if excluded, contracted again only if it started
     * contracted.
     */
    private static void ungroupSgroupsRecursively(Molecule mol, Sgroup sgroup, List<String> sgroupsToExclude) {
        if (sgroup.getChildSgroupCount() == 0) {
            if (!sgroupsToExclude.contains(sgroup.getSubscript())) {
                mol.ungroupSgroup(sgroup, 0);
            }
        } else {
            if (sgroup instanceof Expandable) {
                boolean expanded = ((Expandable) sgroup).isExpanded();
                if (!expanded) {
                    ((Expandable) sgroup).expand(4);
                }
                // Goes from the last child so that, if ungrouping a child drops it from this
                // group's child list, the lower indexes still point at unvisited children.
                for (int i = sgroup.getChildSgroupCount() - 1; i >= 0; i--) {
                    Sgroup child = sgroup.getChildSgroup(i);
                    ungroupSgroupsRecursively(mol, child, sgroupsToExclude);
                }
                if (sgroupsToExclude.contains(sgroup.getSubscript())) {
                    if (!expanded) {
                        ((Expandable) sgroup).contract(4);
                    }
                } else {
                    mol.ungroupSgroup(sgroup, 0);
                }
            } else {
                // The children are copied before the parent may be ungrouped, so the walk still
                // reaches them afterwards.
                Sgroup[] sgroups = new Sgroup[sgroup.getChildSgroupCount()];
                for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                    sgroups[i] = sgroup.getChildSgroup(i);
                }
                if (!sgroupsToExclude.contains(sgroup.getSubscript())) {
                    mol.ungroupSgroup(sgroup, 0);
                }
                for (int i = 0; i < sgroups.length; i++) {
                    ungroupSgroupsRecursively(mol, sgroups[i], sgroupsToExclude);
                }
            }
        }
    }

    @Override
    public void setExcludeString(String excludeString) {
        this.excludeString = excludeString;
    }

    /**
     * Returns the raw persisted text, not the parsed subscript list.
     */
    @Override
    public String getExcludeString() {
        return excludeString;
    }

}
