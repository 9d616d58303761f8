/*
 * Replaces a molecule in place with the canonical resonance form computed by a ResonancePlugin,
 * then dearomatizes it. The plugin is created on first use and reused by later calls on the same
 * action. A molecule the plugin refuses skips the resonance step but is still dearomatized.
 */
package beldetia.standardizer.actions;

import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the mesomer forms generation action.
 * 
 */
@StandardizerActionInfo(
    name              = "Mesomerize",
    actionStringToken = "mesomerize",
    iconPath          = "/beldetia/standardizer/actions/icons/mesomerize24.png",
    helpText          = "Mesomerizes the molecule",
    xmlToken          = "Mesomerize",
    description       = "Mesomerizes the molecule"
)
@PublicAPI
public final class MesomerizeAction extends AbstractStandardizerAction {
    
    private transient ResonancePlugin resonancePlugin = null;

    /**
     * Mesomerize action constructor with initial parameters.
     */
    public MesomerizeAction(final Map<String, String> params) {
        super(params);
    }
    
    @Override
    protected Changes standardize1(final Molecule molecule) {
        // The field is transient, so it is null after deserialization as well as on first use;
        // creating it here covers both cases.
        if (resonancePlugin == null) {
            resonancePlugin = new ResonancePlugin();
            resonancePlugin.setTakeCanonicalForm(true);
        }
        boolean inputMoleculeRefused = false;
        try {
            // A PluginException from the check counts as a refusal, not an error, so unsupported
            // input passes through unchanged.
            resonancePlugin.checkMolecule(molecule);
        } catch (PluginException e) {
            inputMoleculeRefused = true;
        }
        if(!inputMoleculeRefused) {
            try {
                resonancePlugin.setMolecule(molecule);
                // A false result from run leaves the structure as it was. On success the atoms are
                // cleared and the first result fused in, so the caller's object is modified rather
                // than replaced.
                if (resonancePlugin.run()) {
                    molecule.removeAll();
                    molecule.fuse(resonancePlugin.getStructure(0));
                }
            } catch (PluginException e) {
                // Unlike a refusal, a failure during set or run stops processing with an unchecked
                // exception.
                throw new IllegalArgumentException(e);
            }
        } 
        molecule.dearomatize();
        return null;
    }
}
