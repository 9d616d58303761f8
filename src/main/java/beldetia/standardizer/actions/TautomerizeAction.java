/*
 * Replaces a molecule in place with the canonical normal tautomer computed by a
 * TautomerizationPlugin, then dearomatizes it. standardize1 builds and configures the plugin on
 * first use, screens the input with checkMolecule, runs the plugin, records the atoms it reports
 * as changed, and copies the resulting tautomer into the input molecule through replaceMolecule.
 * replaceMolecule also moves document objects from the tautomer's document into the input's
 * document. The plugin instance is kept per action object and reused by later calls.
 */
package beldetia.standardizer.actions;

import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@StandardizerActionInfo(
        name = "Tautomerize",
        description = "Tautomerizees the molecule",
        actionStringToken = "tautomerize",
        iconPath = "/beldetia/standardizer/actions/icons/tautomerize24.png",
        xmlToken = "Tautomerize",
        helpText = "Tautomerizes the molecule"
)
@PublicAPI
public final class TautomerizeAction extends AbstractStandardizerAction {

    /**
     * Created on the first standardize1 call and reused afterwards; being transient it is not
     * serialized, so a deserialized action rebuilds it on its next call.
     */
    private transient TautomerizationPlugin tautomerizationPlugin = null;

    public TautomerizeAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        // The settings are applied only when the plugin is created, so every run of this instance
        // uses the same canonical, normal-mode, charge-protecting configuration.
        if (tautomerizationPlugin == null) {
            tautomerizationPlugin = new TautomerizationPlugin();
            tautomerizationPlugin.setTakeCanonicalForm(true);
            tautomerizationPlugin.setNormalTautomerGenerationMode(true);
            tautomerizationPlugin.setProtectCharge(true);
        }
        boolean inputMoleculeRefused = false;
        try {
            tautomerizationPlugin.checkMolecule(molecule);
        } catch (PluginException e) {
            // A refused molecule is not an error: tautomerization is skipped, but the molecule is
            // still dearomatized and returned with empty changes.
            inputMoleculeRefused = true;
        }
        if (!inputMoleculeRefused) {
            try {
                tautomerizationPlugin.setMolecule(molecule);
                // When run returns false the molecule is left as it was, apart from the
                // dearomatize step below.
                if (tautomerizationPlugin.run()) {
                    Molecule tautomer = tautomerizationPlugin.getStructure(0);
                    HashSet<MolAtom> changedAtomSet = new HashSet<>();
                    // The indexes refer to the tautomer's atoms, so they are resolved against
                    // tautomer rather than molecule; a null array records no atoms, and the set
                    // drops repeated indexes.
                    int[] changedAtomIndexes = tautomerizationPlugin.getChangedAtomIndexes();
                    if (changedAtomIndexes != null) {
                        for (int i = 0; i < changedAtomIndexes.length; i++) {
                            changedAtomSet.add(tautomer.getAtom(changedAtomIndexes[i]));
                        }
                    }
                    changes.addAllAtoms(changedAtomSet, false);
                    replaceMolecule(tautomer, molecule);
                }
            } catch (PluginException e) {
                // Failures after checkMolecule accepted the input are rethrown as an unchecked
                // exception instead of being ignored like a refusal.
                throw new IllegalArgumentException(e);
            }
        }
        // Runs on every path, including refused input and a run that returned false.
        molecule.dearomatize();
        return changes;
    }

    /**
     * Sets the atoms and the bonds of the second molecule to the atoms
     * and the bonds of the first molecule. If the document of the first
     * molecule is not {@code null}, then its electron containers and its
     * {@link beldetia.struc.MObject} instances that are not internally
     * selectable (except the {@code MChemicalStruct} of the first molecule)
     * are moved to the document of the second molecule.
     *
     * @param firstMolecule  molecule.
     * @param secondMolecule molecule.
     */
    private void replaceMolecule(Molecule firstMolecule, Molecule secondMolecule) {
        // Clearing and fusing keeps the caller's Molecule object, so references held by the caller
        // stay valid while its content becomes the tautomer's.
        secondMolecule.clear();
        secondMolecule.fuse(firstMolecule);
        MDocument firstMoleculeDocument = firstMolecule.getDocument();
        MDocument secondMoleculeDocument = secondMolecule.getDocument();
        if (firstMoleculeDocument != null) {
            List<Integer> added = new ArrayList<>();
            for (int objectIndex = 0; objectIndex < firstMoleculeDocument.getObjectCount(); objectIndex++) {
                MObject object = firstMoleculeDocument.getObject(objectIndex);
                // An object is taken if it is an electron container, or if it is not internally
                // selectable and is not the MChemicalStruct wrapping firstMolecule itself.
                if (((!(object instanceof MChemicalStruct)
                        || ((MChemicalStruct) object).getMoleculeGraph() != firstMolecule)
                        && !object.isInternalSelectable())
                        || object instanceof MElectronContainer) {
                    if (!secondMoleculeDocument.contains(object)) {
                        secondMoleculeDocument.addObject(object);
                    }
                    // The index is recorded even when the target already held the object, so it is
                    // still removed from the source document.
                    added.add(objectIndex);
                }
            }
            // Removes from the highest index down so earlier removals don't shift later ones: with
            // added [1, 3], removing 1 first would move object 3 to position 2.
            for (int index = added.size() - 1; index >= 0; index--) {
                int objectIndex = added.get(index);
                firstMoleculeDocument.removeObject(objectIndex);
            }
        }
    }
}
