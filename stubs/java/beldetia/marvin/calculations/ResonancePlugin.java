/*
 * Stand-in for the maker's beldetia.marvin.calculations.ResonancePlugin (not served by any
 * registry): generates the canonical resonance structure. Declared here; the mesomerize work fills
 * in the calculation.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class ResonancePlugin {
    private Molecule molecule;
    private boolean takeCanonicalForm;

    public void setTakeCanonicalForm(boolean takeCanonicalForm) {
        this.takeCanonicalForm = takeCanonicalForm;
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
        throw new UnsupportedOperationException("ResonancePlugin.run is not available yet");
    }

    /** The i-th result structure. */
    public Molecule getStructure(int i) throws PluginException {
        throw new UnsupportedOperationException("ResonancePlugin.getStructure is not available yet");
    }
}
