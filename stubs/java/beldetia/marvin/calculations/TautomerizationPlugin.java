/*
 * Stand-in for the maker's beldetia.marvin.calculations.TautomerizationPlugin (not served by any
 * registry): generates the canonical (or normal) tautomer. Declared here; the tautomerize work
 * fills in the calculation.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class TautomerizationPlugin {
    private Molecule molecule;
    private boolean takeCanonicalForm;
    private boolean normalTautomerGenerationMode;
    private boolean protectCharge;

    public void setTakeCanonicalForm(boolean takeCanonicalForm) {
        this.takeCanonicalForm = takeCanonicalForm;
    }

    public void setNormalTautomerGenerationMode(boolean normalTautomerGenerationMode) {
        this.normalTautomerGenerationMode = normalTautomerGenerationMode;
    }

    public void setProtectCharge(boolean protectCharge) {
        this.protectCharge = protectCharge;
    }

    /** Throws when the plugin cannot take the molecule. */
    public void checkMolecule(Molecule molecule) throws PluginException {
        if (molecule == null) {
            throw new PluginException("No molecule");
        }
    }

    public void setMolecule(Molecule molecule) throws PluginException {
        checkMolecule(molecule);
        this.molecule = molecule;
    }

    /** Runs the calculation; true when it gave a result. */
    public boolean run() throws PluginException {
        throw new UnsupportedOperationException("TautomerizationPlugin.run is not available yet");
    }

    /** The i-th result structure. */
    public Molecule getStructure(int i) throws PluginException {
        throw new UnsupportedOperationException("TautomerizationPlugin.getStructure is not available yet");
    }

    /** Indexes (in the result structure) of the atoms that changed. */
    public int[] getChangedAtomIndexes() {
        throw new UnsupportedOperationException("TautomerizationPlugin.getChangedAtomIndexes is not available yet");
    }
}
