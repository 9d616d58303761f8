package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Stands in the configuration for an action that could not be created; it is never valid
 * and its standardization fails with the error message.
 */
@PublicAPI
public class InvalidStandardizerAction extends AbstractStandardizerAction {

    private final String errorMessage;

    /**
     * @param message the error message describing why the action is invalid
     */
    public InvalidStandardizerAction(final String message) {
        super(null);
        this.errorMessage = message;
        getDescriptor().setName("Invalid Action");
        setValid(false);
    }

    /**
     * @return the error message describing why the action is invalid
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new IllegalArgumentException(errorMessage);
    }
}
