/*
 * Sets the symbol of deuterium and tritium atoms: D and T for ISOTOPE_DT, or no symbol for
 * ISOTOPE_2H3H. The type comes from the "type" parameter or from setType. standardize1 records
 * only the atoms whose symbol actually changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Map;
import java.util.Objects;

/**
 * Implements the action setting the symbol of hydrogen isotopes.
 */
@StandardizerActionInfo(
    name              = "Set Hydrogen Isotope Symbol",
    actionStringToken = "sethydrogenisotopesymbol",
    iconPath          = "/beldetia/standardizer/actions/icons/set_hydrogen_isotope_symbol24.png",
    helpText          = "Sets the symbol of hydrogen isotopes to D/T or 2H/3H",
    xmlToken          = "SetHydrogenIsotopeSymbol",
    editorClassName   = "beldetia.standardizer.actions.editors.SetHydrogenIsotopeSymbolActionEditor",
    description       = "Sets the symbol of hydrogen isotopes",
    tags              = "Hydrogen"
)
@PublicAPI
public class SetHydrogenIsotopeSymbolAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "Type";

    /**
     * The symbols of the hydrogen isotopes.
     */
    public enum Type {
        ISOTOPE_DT, ISOTOPE_2H3H
    }

    @Persistent(alias = TYPE_KEY)
    private Type type = Type.ISOTOPE_DT;

    /**
     * Set hydrogen isotope symbol action constructor with initial parameters.
     */
    public SetHydrogenIsotopeSymbolAction(final Map<String, String> params) {
        super(params);
        // The value is trimmed and uppercased before the lookup, so " isotope_2h3h " selects
        // ISOTOPE_2H3H. An unknown name makes valueOf throw, and the action is marked invalid
        // while keeping its default type.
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
        final Changes changes = new Changes(molecule);
        for (MolAtom atom : molecule.getAtomArray()) {
            // Only hydrogen of mass 2 or 3 is touched; hydrogen with mass 0 or 1 keeps its symbol.
            if (atom.getAtno() == 1 && (atom.getMassno() == 2 || atom.getMassno() == 3)) {
                // ISOTOPE_2H3H clears the symbol with null; otherwise mass 2 gives D and mass 3
                // gives T.
                final String symbol = type == Type.ISOTOPE_2H3H ? null : atom.getMassno() == 2 ? "D" : "T";
                // Objects.equals copes with the null symbol, so an atom that already has the
                // wanted symbol is not counted as modified.
                if (!Objects.equals(symbol, atom.getIsotopeSymbol())) {
                    atom.setIsotopeSymbol(symbol);
                    changes.modifyAtom(atom, false);
                }
            }
        }
        return changes;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        final Type old = this.type;
        this.type = type;
        // A null type makes the action invalid, but the event is still fired.
        setValid(type != null);
        support.firePropertyChange(TYPE_KEY, old, type);
    }
}
