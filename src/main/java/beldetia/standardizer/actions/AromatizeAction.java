/*
 * Aromatizes the molecule by one of three methods and reports the bond type changes. The method
 * defaults to general and can be set from the "type" parameter or the "b" and "l" flags. An
 * unknown type name or a null type marks the action invalid.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.BondTypeChangeCollector;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;

/**
 * Implements the aromatization action.
 */
@StandardizerActionInfo(
    name              = "Aromatize",
    actionStringToken = "aromatize",
    iconPath          = "/beldetia/standardizer/actions/icons/aromatize24.png",
    helpText          = "Aromatizes the molecule",
    xmlToken          = "Aromatize",
    editorClassName   = "beldetia.standardizer.actions.editors.AromatizeActionEditor",
    description       = "Aromatizes the molecule",
    tags              = "Aromaticity",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class AromatizeAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "Type";

    /**
     * The aromatization methods.
     */
    public enum Type {
        BASIC, GENERAL, LOOSE
    }

    @Persistent(alias = TYPE_KEY)
    private Type type = Type.GENERAL;

    /**
     * Aromatize action constructor with initial parameters.
     */
    public AromatizeAction(final Map<String, String> params) {
        super(params);
        // Parameters are looked up by lowercase key; the value is trimmed and upper-cased, so "
        // loose " selects LOOSE.
        String value = params.get(TYPE_KEY.toLowerCase());
        if (value != null) {
            try {
                setType(Type.valueOf(value.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                // The type keeps its previous value, but the action is flagged invalid.
                setValid(false);
            }
        } else if (params.containsKey("b")) {
            setType(Type.BASIC);
        } else if (params.containsKey("l")) {
            setType(Type.LOOSE);
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);
        molecule.aromatize(type == Type.BASIC ? Molecule.AROM_BASIC : type == Type.LOOSE ? Molecule.AROM_LOOSE : Molecule.AROM_GENERAL);
        // Runs after aromatize, so the collector is given the altered molecule along with the
        // changes created beforehand.
        new BondTypeChangeCollector().collect(molecule, changes);
        return changes;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type old = this.type;
        this.type = type;
        // The action is valid exactly when a type is set.
        setValid(type != null);
        support.firePropertyChange(TYPE_KEY, old, type);
    }
}
