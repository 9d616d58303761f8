package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the action converting the representation of double bonds with unknown stereo.
 */
@StandardizerActionInfo(
    name              = "Convert Double Bonds",
    actionStringToken = "convertdoublebonds",
    iconPath          = "/beldetia/standardizer/actions/icons/convert_double_bonds24.png",
    helpText          = "Converts double bonds of unknown stereo to crossed or wiggly representation",
    xmlToken          = "ConvertDoubleBonds",
    editorClassName   = "beldetia.standardizer.actions.editors.ConvertDoubleBondsActionEditor",
    description       = "Converts the representation of double bonds of unknown stereo",
    tags              = "Stereo"
)
@PublicAPI
public class ConvertDoubleBondsAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "Type";

    /**
     * The target representations.
     */
    public enum Type {
        CROSSED, WIGGLY
    }

    @Persistent(alias = TYPE_KEY)
    private Type type = Type.CROSSED;

    /**
     * Convert double bonds action constructor with initial parameters.
     */
    public ConvertDoubleBondsAction(final Map<String, String> params) {
        super(params);
        String value = params.get(TYPE_KEY.toLowerCase());
        if (value != null) {
            try {
                setType(Type.valueOf(value.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                setValid(false);
            }
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("convert double bonds");
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type old = this.type;
        this.type = type;
        setValid(type != null);
        support.firePropertyChange(TYPE_KEY, old, type);
    }
}
