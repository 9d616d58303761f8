package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolExporter;
import beldetia.marvin.util.CleanUtil;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.ConfigTools;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.Map;

/**
 * Defines the 2D clean action. An instance of this class can redraw molecules in 2D.
 * <p>The 2D clean action accepts the following parameter: <ul>
 * <li>{@link #TYPE_KEY "type"}: the type of cleaning to be applied</li></ul>
 * </p><p>Additional parameters may also be required, depending on the type of the cleaning. The {@link
 * #TEMPLATES_KEY} or the {@link #TEMPLATE_FILE_KEY} parameter is required when the type is {@link
 * Type#TEMPLATEBASED}.</p>
 */
@StandardizerActionInfo(name = "Clean 2D", description = "Cleans the molecule graph in 2D", actionStringToken = "clean2d", editorClassName = "beldetia.standardizer.actions.editors.Clean2DActionEditor", iconPath = "/beldetia/standardizer/actions/icons/clean2D24.png", xmlToken = "Clean2D", tags = "Clean", helpText = "Cleans the molecule graph in 2D")
@PublicAPI
public class Clean2DAction extends AbstractStandardizerAction {


    /**
     * The action may run in one of the supported clean types: <ul> <li>{@link #PARTIAL}</li> <li>{@link #FULL}</li>
     * <li>{@link #TEMPLATEBASED}</li> <li>{@link #REMOVEZCOORDINATE}</li> </ul>
     */
    public static enum Type {
        /**
         * The partial clean tries to keep takes bond angles and bond lengths into consideration, to minimize the
         * changes.
         */
        PARTIAL,
        /**
         * The full clean removes the geometry (if any) of the molecule; bond angles and lengths may be changed.
         */
        FULL,
        /**
         * Template based clean tries to find a matching template for the combined molecule and will subsequently draw
         * the matching fragment based on the template.
         */
        TEMPLATEBASED,
        /**
         * Removes the Z coordinates of the molecule without any further changes.
         */
        REMOVEZCOORDINATE;

        /**
         * Returns a capitalized representation of the name of the enum. The output is suitable for user I/O.
         */
        @Override
        public String toString() {
            // These names are accepted back by parse regardless of case. The empty string is
            // returned only for a constant that has no case here.
            switch (this) {
                case FULL:
                    return "Full";
                case PARTIAL:
                    return "Partial";
                case REMOVEZCOORDINATE:
                    return "RemoveZCoordinate";
                case TEMPLATEBASED:
                    return "TemplateBased";
            }
            return "";
        }

        /**
         * Returns the clean type that matches the given string. Matching is case insensitive, so the input string may
         * be any case.
         *
         * @param type the string representation of a clean type.
         * @return the matching clean type; <code>null</code> if no clean has resembling string representation.
         */
        public static Type parse(final String type) {
            // A null argument matches none of these, because equalsIgnoreCase returns false for
            // null, so parse returns null.
            if ("full".equalsIgnoreCase(type)) {
                return Type.FULL;
            }
            if ("partial".equalsIgnoreCase(type)) {
                return Type.PARTIAL;
            }
            if ("removeZCoordinate".equalsIgnoreCase(type)) {
                return Type.REMOVEZCOORDINATE;
            }
            if ("templatebased".equalsIgnoreCase(type)) {
                return Type.TEMPLATEBASED;
            }
            return null;
        }
    }

    /**
     * The <code>map</code> parameter name containing the type of the clean. The corresponding value must be the string
     * representation of an element of the enum {@link Type}. See also {@link Type#parse(String)}, which method maps
     * string names to enum values.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Filename with the template molecules. The corresponding value is expected to be the path of the file containing
     * all the template molecules. Used when {@link #type type} is {@link Type#TEMPLATEBASED} and no
     * {@link #TEMPLATES_KEY} parameter is given.
     */
    public static final String TEMPLATE_FILE_KEY = "templatefile";

    /**
     * Parameter name of the partial clean option.
     */
    public static final String PARTIAL_CLEAN_KEY = "partialcleanneeded";

    /**
     * Parameter holding the template molecules as a string. When both are given, it takes
     * precedence over TEMPLATE_FILE_KEY.
     */
    public static final String TEMPLATES_KEY = "templates";
    @Persistent(alias = "Type")
    private Type type = Type.PARTIAL;

    /**
     * Null until templates are initialized or set. It is an empty array when neither templates nor
     * a template file was supplied.
     */
    private Molecule[] templates;

    /**
     * Built from templates on the first template-based run. setTemplates resets it so it is
     * rebuilt over the new templates.
     */
    private TemplateBasedClean tbCleaner;
    /**
     * Base directory used to resolve a template file path, taken from the "configPath" parameter.
     */
    private String workingDir;

    /**
     * Creates a clean action. The default clean type is {@link Type#PARTIAL PARTIAL}. Templates or a template file are
     * required when clean type is template based, otherwise the action will not be valid.
     *
     * @param params - for key-value parameters see the appropriate key constants
     * @see Type Type
     * @see #TEMPLATES_KEY TEMPLATES_KEY
     * @see #TEMPLATE_FILE_KEY TEMPLATE_FILE_KEY
     */
    public Clean2DAction(final Map<String, String> params) {
        super(params);

        if (params.containsKey("configPath")) {
            workingDir = params.get("configPath");
        }

        if (params.containsKey(TYPE_KEY)) {
            // An unrecognized type string yields null, and validate below then marks the action
            // invalid.
            type = Type.parse(params.get(TYPE_KEY));
            if (type == Type.TEMPLATEBASED) {
                final String templates = params.get(TEMPLATES_KEY);
                final String templateFile = params.get(TEMPLATE_FILE_KEY);
                initializeTemplates(templates, templateFile);

                if (this.templates == null || this.templates.length == 0) {
                    setValid(false);
                }
            }
            validate();
        }

        // These flag keys are applied after "type" and override it. If several are present the
        // last one wins, in the order "full", "tb", then "removezcoordinate".
        if (params.containsKey("full")) {
            setType(Type.FULL);
        }

        if (params.containsKey("tb")) {
            // Templates are read before setType so that the validate call inside setType already
            // sees them.
            initializeTemplates(params.get(TEMPLATES_KEY), params.get(TEMPLATE_FILE_KEY));
            setType(Type.TEMPLATEBASED);
        }

        if (params.containsKey("removezcoordinate")) {
            setType(Type.REMOVEZCOORDINATE);
        }


    }

    /**
     * A templates string wins over a file. With neither, an empty array is stored, which keeps a
     * template-based action invalid. A read failure marks the action invalid and throws
     * IllegalArgumentException.
     */
    private void initializeTemplates(final String templates, final String file) {

        if (templates != null) {
            this.templates = readCleanTemplatesFromString(templates);
        } else if (file != null) {
            this.templates = readCleanTemplatesFromFile(file);
        } else {
            this.templates = new Molecule[0];
        }
    }

    /**
     * Sets the clean type to the given type. The default type is {@link Type#PARTIAL PARTIAL}.
     *
     * @param type the new clean type.
     */
    public void setType(final Type type) {
        // Validity is recomputed before the event fires, so listeners observe the updated
        // validity.
        final Type old = this.type;
        this.type = type;
        validate();
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    /**
     * Gets the clean type of this action.
     *
     * @return the current clean type.
     */
    public Type getType() {
        return type;
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);

        // A null type throws NullPointerException here rather than reaching default.
        switch (type) {
            case FULL: {
                Cleaner.clean(molecule, 2, null);
                break;
            }
            case PARTIAL: {
                molecule.setGUIContracted(true);
                Fixer2D.fixStructure(molecule);
                molecule.setGUIContracted(false);
                break;
            }
            case REMOVEZCOORDINATE: {

                for (final MolAtom atom : molecule.getAtomArray()) {
                    // Each atom is recorded as modified before its Z coordinate is zeroed.
                    changes.modifyAtom(atom, false);
                    atom.setZ(0.0);
                }
                break;
            }

            case TEMPLATEBASED: {


                // Reactions are not template-cleaned. Their components are only arranged.
                if (molecule instanceof RxnMolecule) {
                    CleanUtil.arrangeComponents(molecule, true, true);

                    return changes;
                }
                if (tbCleaner == null) {
                    tbCleaner = new TemplateBasedClean(templates);
                }
                // Without templates the molecule is returned unchanged, even though the cleaner
                // was already created.
                if (templates == null || templates.length == 0) {
                    return changes; // no-op
                }
                try {
                    // hit holds the indices of atoms placed from a matching template, and each of
                    // those atoms is recorded as modified.
                    final int[] hit = tbCleaner.clean(molecule);
                    if (hit != null) {
                        for (int i = 0, l = hit.length; i < l; i++) {
                            changes.modifyAtom(molecule.getAtom(hit[i]), false);
                        }
                    }
                    // If no template matched, a molecule not already in 2D gets a full 2D clean.
                    // An unmatched 2D molecule is left as it is.
                    if (hit == null && molecule.getDim() != 2) {
                        Cleaner.clean(molecule, 2, null);
                    }
                } catch (SearchException e) {
                    // Wrapped because this method only lets IllegalArgumentException escape.
                    throw new IllegalArgumentException(e);
                }

                break;
            }
            // Not reached by the current constants. It applies the same fix as PARTIAL.
            default: {
                molecule.setGUIContracted(true);
                Fixer2D.fixStructure(molecule);
                molecule.setGUIContracted(false);
            }
        }

        return changes;
    }

    private Molecule[] readCleanTemplatesFromFile(final String file) {
        Molecule[] templates = null;
        try {
            // A relative path is resolved against workingDir, which is null when no "configPath"
            // was given.
            templates = ConfigTools.getQueryMolecules(file, "path", workingDir);
        } catch (final IOException e) {
            setValid(false);
            throw new IllegalArgumentException("Could not read template file", e);
        }
        return templates;
    }

    private Molecule[] readCleanTemplatesFromString(final String mols) {
        Molecule[] templates = null;
        try {
            // The string form is parsed without any base directory.
            templates = ConfigTools.getQueryMolecules(mols, "string", null);
        } catch (final IOException e) {
            setValid(false);
            throw new IllegalArgumentException("Could not read templates", e);
        }

        return templates;

    }

    /**
     * Creates a new instance of this action with the same clean type as this one. The template molecules (if any) are
     * also copied into the clone.
     */
    @Override
    public Clean2DAction clone() throws CloneNotSupportedException {
        // setType on the clone recomputes its validity. Templates are deep-copied, so editing the
        // clone's molecules leaves the original's untouched.
        final Clean2DAction clone = (Clean2DAction) super.clone();
        clone.setType(getType());
        if (templates != null) {
            clone.templates = new Molecule[templates.length];
            for (int i = 0; i < templates.length; i++) {
                clone.templates[i] = templates[i].cloneMolecule();
            }
            // A cleaner is rebuilt over the copied templates only if the original had already
            // built one.
            if (tbCleaner != null) {
                clone.tbCleaner = new TemplateBasedClean(clone.templates);
            }
        }
        clone.validate();
        return clone;
    }

    public void setTemplates(final Molecule[] cleanTemplates) {
        final Molecule[] old = this.templates;
        this.templates = cleanTemplates;
        // Dropping the cleaner forces the next template-based run to use the new templates.
        this.tbCleaner = null;
        validate();
        support.firePropertyChange(TEMPLATES_KEY, old, this.templates);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(super.toString());
        result.append("[type=");
        result.append(type);
        result.append(", template count=");
        result.append(templates == null ? 0 : templates.length);

        if (templates != null) {
            result.append(", templates=");
            for (final Molecule template : templates) {
                try {
                    // Each template is written as CXSMARTS, falling back to MRV. Templates are
                    // appended with no separator.
                    result.append(MolExporter.exportToFormat(template, "cxsmarts"));
                } catch (final IOException e) {
                    try {
                        result.append(MolExporter.exportToFormat(template, "mrv"));
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        result.append("]");
        return result.toString();
    }

    public Molecule[] getTemplates() {
        return templates;
    }

    private void validate() {
        // Valid only with a non-null type. A template-based action also needs at least one
        // template.
        setValid((type != null) && (type != Type.TEMPLATEBASED || (templates != null && templates.length > 0)));
    }
}
