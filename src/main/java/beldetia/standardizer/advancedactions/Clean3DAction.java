/*
 * Cleans a molecule in 3D as a standardizer action: the constructor hands its parameter map to the
 * base class, and standardize1 runs Cleaner on the given molecule with 3 as the dimension.
 */
package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Defines the 3D clean action. An instance of this class cleans molecules in 3D.
 */
@StandardizerActionInfo(
        name = "Clean 3D", description = "Cleans the molecule graph in 3D",
        actionStringToken = "clean3d", iconPath = "/beldetia/standardizer/actions/icons/clean3D24.png",
        xmlToken = "Clean3D", tags = "Clean", helpText = "Cleans the molecule graph in 3D")
@PublicAPI
public class Clean3DAction extends AbstractStandardizerAction {




    /**
     * Creates a clean 3D action.
     */
    public Clean3DAction(Map<String, String> params) {
       super(params);
    }

    @Override
    protected  Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        // Any return value of Cleaner.clean is ignored, so the cleaning acts on the passed
        // molecule itself.
        Cleaner.clean(molecule,3,null);
        // No Changes object is built here; callers receive null.
        return null;
    }
}
