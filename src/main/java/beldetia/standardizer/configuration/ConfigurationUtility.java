package beldetia.standardizer.configuration;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Standardizer;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.WedgeCleanAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.Clean3DAction;

import com.beldetia.common.annotations.PublicAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for editing standardizer configurations.
 */
@PublicAPI
public final class ConfigurationUtility {

    private ConfigurationUtility() {
    }

    /**
     * Sets a final 2D clean at the end of the configuration.
     *
     * @param configuration the configuration to modify
     * @throws IllegalArgumentException if the final clean action could not be created
     */
    public static void setFinalClean(StandardizerConfiguration configuration) throws IllegalArgumentException {
        setFinalClean(configuration, 2);
    }

    /**
     * Sets a final clean of the given dimension at the end of the configuration.
     *
     * @param configuration the configuration to modify
     * @param dimension the dimension of the clean: 2 or 3
     * @throws IllegalArgumentException if the final clean action could not be created
     */
    public static void setFinalClean(StandardizerConfiguration configuration, int dimension) throws IllegalArgumentException {
        setFinalClean(configuration, dimension, false);
    }

    /**
     * Sets a final clean of the given dimension at the end of the configuration, replacing a
     * final clean set before. The actions of the final clean have the ID
     * {@link Standardizer#FINAL_CLEAN_ID}.
     *
     * @param configuration the configuration to modify
     * @param dimension the dimension of the clean: 2 or 3
     * @param cleanNewStereo whether a wedge clean follows the clean to arrange the wedges of new stereocenters
     * @throws IllegalArgumentException if the final clean action could not be created
     */
    public static void setFinalClean(StandardizerConfiguration configuration, int dimension, boolean cleanNewStereo)
            throws IllegalArgumentException {
        if (configuration == null) {
            throw new IllegalArgumentException("Configuration is null!");
        }
        if (dimension != 2 && dimension != 3) {
            throw new IllegalArgumentException("Invalid dimension of final clean: " + dimension);
        }
        for (StandardizerAction action : configuration.getActions()) {
            if (Standardizer.FINAL_CLEAN_ID.equals(action.getID())) {
                configuration.removeAction(action);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(AbstractStandardizerAction.ID_KEY, Standardizer.FINAL_CLEAN_ID);
        configuration.addAction(dimension == 3 ? new Clean3DAction(params) : new Clean2DAction(params));
        if (cleanNewStereo) {
            configuration.addAction(new WedgeCleanAction(params));
        }
    }
}
