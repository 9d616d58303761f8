package beldetia.standardizer.advancedactions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.Map;

/**
 * Defines the transform action: applies a reaction scheme (reaction SMARTS) to the molecule.
 * <p>Parameters: {@link #STRUCTURE_KEY "structure"} (the reaction, required for a valid action),
 * {@link #EXACT_KEY "exact"}, {@link #SEARCH_OPTIONS_KEY "searchoptions"}.</p>
 */
@StandardizerActionInfo(
    name              = "Transform",
    actionStringToken = "transform",
    iconPath          = "/beldetia/standardizer/actions/icons/transform24.png",
    helpText          = "Transforms the molecule by a reaction scheme",
    xmlToken          = "Transformation,Transform",
    editorClassName   = "beldetia.standardizer.actions.editors.TransformActionEditor",
    description       = "Transforms the molecule by a reaction scheme",
    tags              = "Transform"
)
@PublicAPI
public class TransformAction extends AbstractStandardizerAction {

    public static final String STRUCTURE_KEY = "structure";
    public static final String EXACT_KEY = "exact";
    public static final String SEARCH_OPTIONS_KEY = "searchoptions";

    @Persistent(alias = "Structure", format = "cxsmarts")
    private RxnMolecule transform;

    @Persistent(alias = "Exact")
    private boolean exact = true;

    @Persistent(alias = "SearchOptions")
    private String searchOptions = "";

    private final boolean editable = true;

    /**
     * Creates a transform action.
     *
     * @param params the parameters, see the key constants
     * @throws IllegalArgumentException if the structure is given but is not a reaction
     */
    public TransformAction(final Map<String, String> params) throws IllegalArgumentException {
        super(params);
        final String structure = params.get(STRUCTURE_KEY);
        if (structure != null) {
            transform = readReaction(structure);
        }
        if (params.containsKey(EXACT_KEY)) {
            exact = Boolean.parseBoolean(params.get(EXACT_KEY));
        }
        if (params.get(SEARCH_OPTIONS_KEY) != null) {
            searchOptions = params.get(SEARCH_OPTIONS_KEY);
        }
        setValid(transform != null);
    }

    private static RxnMolecule readReaction(final String text) throws IllegalArgumentException {
        final Molecule molecule;
        try {
            molecule = ConfigurationIOUtility.decodeMolecule(text, "smarts");
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Transformation can not be read: " + text, e);
        }
        final RxnMolecule reaction = RxnMolecule.getReaction(molecule);
        if (reaction == null) {
            throw new IllegalArgumentException("Transformation is not a reaction: " + text);
        }
        return reaction;
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("transform");
    }

    public RxnMolecule getTransform() {
        return transform;
    }

    public void setTransform(final RxnMolecule transform) {
        final RxnMolecule old = this.transform;
        this.transform = transform;
        setValid(transform != null);
        support.firePropertyChange(STRUCTURE_KEY, old, transform);
    }

    public boolean isExact() {
        return exact;
    }

    public String getSearchOptions() {
        return searchOptions;
    }

    public void setSearchOptions(final String searchOptions) {
        final String old = this.searchOptions;
        this.searchOptions = searchOptions;
        support.firePropertyChange(SEARCH_OPTIONS_KEY, old, searchOptions);
    }

    /**
     * @return whether the reaction scheme of the action may be edited
     */
    public boolean isEditable() {
        return editable;
    }

    @Override
    public TransformAction clone() throws CloneNotSupportedException {
        final TransformAction clone = (TransformAction) super.clone();
        if (transform != null) {
            clone.transform = RxnMolecule.getReaction(transform.cloneMolecule());
        }
        return clone;
    }
}
