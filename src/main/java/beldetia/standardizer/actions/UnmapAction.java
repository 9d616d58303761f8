/*
 * Clears atom-to-atom mapping numbers from every atom of a molecule as a standardizer step,
 * recording each atom it alters in a Changes object that it returns.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

@StandardizerActionInfo(
        name = "Unmap",
        description = "Unmaps a molecule",
        actionStringToken = "unmap",
        iconPath = "/beldetia/standardizer/actions/icons/unmap_reaction24.png",
        xmlToken = "UnmapReaction,Unmap",
        tags = "Reaction",
        helpText = "Unmaps a molecule"
)
@PublicAPI
public final class UnmapAction extends AbstractStandardizerAction {

    public UnmapAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) {
        Changes changes = new Changes(mol);
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            // A map number of 0 counts as unmapped, so such atoms are skipped and left out of
            // changes; an atom mapped 5 is recorded, then set to 0.
            if (atom.getAtomMap() != 0) {
                changes.modifyAtom(atom, false);
                atom.setAtomMap(0);
            }
        }
        return changes;
    }

}
