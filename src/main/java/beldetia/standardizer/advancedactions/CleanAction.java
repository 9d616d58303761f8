package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;

import java.io.IOException;
import java.util.Map;

/**
 * Defines the clean action. An instance of this class can redraw molecules in 2D or 3D.
 * <p>The clean action accepts the following parameter:
 * <ul>
 * <li>{@link #TYPE_KEY "type"}: the type of cleaning to be applied</li>
 * <li>{@link #DIMENSION_KEY "dimension"}: 2 or 3, the dimension to clean the molecule</li>
 * </ul></p>
 * <p>Additional parameters may also be required, depending on the type of the
 * cleaning. Templates or the {@link #TEMPLATE_FILE_KEY} parameter are required
 * when the type is {@link Type#TEMPLATEBASED}.</p>
 */
@Deprecated
@StandardizerActionInfo(
        name = "Clean", description = "Cleans the molecule graph",
        actionStringToken = "clean",
        xmlToken = "Clean", helpText = "Cleans the molecule graph")
public final class CleanAction extends AbstractStandardizerAction {


    /**
     * The action may run in one of the supported clean types:
     * <ul>
     * <li>{@link #PARTIAL}</li>
     * <li>{@link #FULL}</li>
     * <li>{@link #TEMPLATEBASED}</li>
     * <li>{@link #REMOVEZCOORDINATE}</li>
     * </ul>
     */
    public static enum Type {
        /**
         * The partial clean tries to keep takes bond angles and bond lengths
         * into consideration, to minimize the changes.
         */
        PARTIAL,
        /**
         * The full clean removes the geometry (if any) of the molecule; bond
         * angles and lengths may be changed.
         */
        FULL,
        /**
         * Template based clean tries to find a matching template for the combined
         * molecule and will subsequently draw the matching fragment based on the
         * template.
         */
        TEMPLATEBASED,
        /**
         * Removes the Z coordinates of the molecule without any further changes.
         */
        REMOVEZCOORDINATE;

        /**
         * Returns a capitalized representation of the name of the enum. The
         * output is suitable for user I/O.
         */
        @Override
        public String toString() {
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
         * Returns the clean type that matches the given string. Matching is case
         * insensitive, so the input string may be any case.
         *
         * @param type the string representation of a clean type.
         * @return the matching clean type; <code>null</code> if no clean has
         * resembling string representation.
         */
        public static Type parse(final String type) {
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
     * Desired dimension, -1: no change, 2 or 3
     */
    public static final String DIMENSION_KEY = "dimension";

    /**
     * Short form of {@link #DIMENSION_KEY}.
     */
    public static final String DIM_KEY = "dim";
    /**
     * The <code>map</code> parameter name containing the type of the clean.
     * The corresponding value must be the string representation of an element of
     * the enum {@link Type}. See also {@link Type#parse(String)}, which method
     * maps string names to enum values.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Filename with the template molecules. The corresponding value is expected
     * to be the path of the file containing all the template molecules. Used when
     * {@link #type type} is {@link Type#TEMPLATEBASED}.
     */
    public static final String TEMPLATE_FILE_KEY = "templatefile";
    /**
     * Name of the property change fired when a partial clean is needed.
     */
    public static final String PARTIAL_CLEAN_KEY = "partialcleanneeded";
    @Persistent(alias = "Type")
    private Type type = Type.PARTIAL;

    @Persistent(alias = "Dim")
    private int dimension = -1;

    private Molecule[] templates;

    private TemplateBasedClean tbCleaner;
    private String workingDir;
    private String templateFile;

    /**
     * Creates a clean action. The default clean type is {@link Type#PARTIAL PARTIAL}.
     * Templates or a template file are required when clean type is template based,
     * otherwise the action will not be valid.
     * @param params - for key-value parameters see the appropriate key constants
     * @see Type Type
     * @see #DIMENSION_KEY DIMENSION_KEY
     * @see #TEMPLATE_FILE_KEY TEMPLATE_FILE_KEY
     */
    public CleanAction(final Map<String, String> params) {
        super(params);

        if (params.containsKey(DIMENSION_KEY)) {
            dimension = Integer.parseInt(params.get(DIMENSION_KEY));
        }
        // Read after "dimension", so "dim" wins when both keys are given. A non-integer value
        // throws NumberFormatException.
        if (params.containsKey(DIM_KEY)) {
            dimension = Integer.parseInt(params.get(DIM_KEY));
        }

        if (dimension != 2 && dimension != 3 && dimension != -1) {
            setValid(false);
        }

        if (params.containsKey("configPath")) {
            workingDir = params.get("configPath");
        }

        if (params.containsKey(TYPE_KEY)) {
            // A null type, or PARTIAL combined with dimension 3, leaves the action invalid.
            type = Type.parse(params.get(TYPE_KEY));
            if (type == null) {
                setValid(false);
            } else if (type == Type.TEMPLATEBASED) {
                final String templates = params.get("templates");
                templateFile = params.get(TEMPLATE_FILE_KEY);
                initializeTemplates(templates, templateFile);
                if (this.templates == null || this.templates.length == 0) {
                    setValid(false);
                }
            } else if (type == Type.PARTIAL && dimension == 3) {
                setValid(false);
            }
        }

        // These flag keys override "type" and "dimension", and each later one overrides the
        // earlier ones. For example, "full" together with "3" results in FULL with dimension 3.
        if (params.containsKey("full")) {
            setType(Type.FULL);
            setDimension(2);
        }

        // "3" requests a full clean in 3D.
        if (params.containsKey("3")) {
            setType(Type.FULL);
            setDimension(3);
        }

        if (params.containsKey("tb")) {
            // If "3" or dimension 3 was given, initializeTemplates throws. For example, {"3",
            // "tb"} fails here instead of switching to 2D.
            templateFile = params.get(TEMPLATE_FILE_KEY);
            initializeTemplates(params.get("templates"), templateFile);
            setType(Type.TEMPLATEBASED);
            setDimension(2);
        }

        if (params.containsKey("removezcoordinate")) {
            setType(Type.REMOVEZCOORDINATE);
            setDimension(2);
        }


    }

    /**
     * Forces dimension 2 without firing an event. With neither a string nor a file, templates stay
     * as they were, null on a new action.
     */
    private void initializeTemplates(final String templates, final String file) {
        if (dimension == 3) {
            setValid(false);
            throw new IllegalArgumentException("Template based clean is not available in 3D");
        }
        dimension = 2;
        if (templates != null) {
            this.templates = readCleanTemplatesFromString(templates);
        } else if (file != null) {
            this.templates = readCleanTemplatesFromFile(file);
        }
    }

    /**
     * Sets the clean type to the given type. The default type is {@link Type#PARTIAL PARTIAL}.
     *
     * @param type the new clean type.
     */
    public void setType(final Type type) {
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

    /**
     * Gets the template filename.
     *
     * @return file name of the input template
     */
    public String getTemplateFile() {
        return templateFile;
    }
    /**
     * Sets the dimension parameter. Valid values: -1 (no change), 2 or 3
     * (optional parameter)
     *
     * @param dimension number of dimensions
     */
    public void setDimension(final int dimension) {
        final int old = this.dimension;
        this.dimension = dimension;
        // The event fires before validate runs, so listeners see the previous validity, which is
        // the reverse of the order in setType.
        support.firePropertyChange(DIMENSION_KEY, old, dimension);
        validate();
    }

    private void validate() {
        // Dimension must be -1, 2 or 3, and the type must be non-null. PARTIAL cannot use 3D, and
        // a template-based action needs at least one template.
        setValid( (dimension == -1 || dimension == 2 || dimension == 3)
                && (type != null) && (type != Type.PARTIAL || dimension != 3)
                && (type != Type.TEMPLATEBASED
                    || (templates != null && templates.length > 0)));
    }

    /**
     * Gets the dimension parameter. Valid values: -1 (no change), 2 or 3
     * (optional parameter)
     */
    public int getDimension() {
        return dimension;
    }

    @Override
    protected Changes standardize1(final Molecule molecule) {
        // Resolves -1 to the molecule's own dimension, and 0 to 2. For example, a 3D molecule with
        // -1 gets a full clean in 3D.
        int dimension = this.dimension;
        if (dimension == -1 ) {
            dimension = molecule.getDim();
            if (dimension == 0) {
                dimension = 2;
            }
        }
        switch (type) {
            case FULL:
                Cleaner.clean(molecule, dimension, null);
                break;
            case PARTIAL:
                // The molecule is not changed here. Listeners receive a change from false to true
                // on every run and are expected to act on it.
                support.firePropertyChange(PARTIAL_CLEAN_KEY, false, true);
                break;
            case REMOVEZCOORDINATE:
                for (final MolAtom atom : molecule.getAtomArray()) {
                    atom.setZ(0.0);
                }
                break;
            case TEMPLATEBASED:
                if (tbCleaner == null) {
                    tbCleaner = new TemplateBasedClean(templates);
                }
                try {
                    // The fallback always cleans in 2D, whatever dimension was resolved above.
                    if (tbCleaner.clean(molecule) == null && molecule.getDim() != 2) {
                        Cleaner.clean(molecule, 2, null);
                    }
                } catch (SearchException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            default: break;
        }
        // Returns null rather than a Changes record for every type.
        return null;
    }

    private Molecule[] readCleanTemplatesFromFile(final String file) {
        Molecule[] templates = null;
        try {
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
            templates = ConfigTools.getQueryMolecules(mols, "string", null);
        } catch (final IOException e) {
            setValid(false);
            throw new IllegalArgumentException("Could not read templates", e);
        }
        return templates;

    }
    /**
     * Creates a new instance of this action with the same clean type as this
     * one. The dimension and the template molecules (if any) are also copied
     * into the clone.
     */
    @Override
    public CleanAction clone() throws CloneNotSupportedException {
        // The setters recompute the clone's validity. workingDir is copied explicitly, and the
        // templates are deep-copied.
        final CleanAction clone = (CleanAction) super.clone();
        clone.setType(getType());
        clone.setDimension(getDimension());
        clone.workingDir = workingDir;
        if (templates != null) {
            clone.templates = new Molecule[templates.length];
            for (int i = 0; i < templates.length; i++) {
                clone.templates[i] = templates[i].cloneMolecule();
            }
        }
        return clone;
    }

    public void setTemplates(Molecule[] cleanTemplates) {
        // Dropping the cleaner forces a rebuild over the new templates. No property change is
        // fired here.
        this.templates = cleanTemplates;
        this.tbCleaner = null;
        validate();
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(super.toString());
        result.append("[type=");
        result.append(type);
        result.append(", dimension=");
        result.append(dimension);
        result.append(", workingDir=");
        // "DEFAULT" is shown when no "configPath" was supplied.
        result.append(workingDir == null ? "DEFAULT" : workingDir);
        result.append(", template count=");
        result.append(templates == null ? 0 : templates.length);
        if (templates != null) {
            result.append(", templates=");
            for (final Molecule template : templates) {
                try {
                    result.append(MolExporter.exportToFormat(template, "cxsmarts"));
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        result.append("]");
        return result.toString();
    }

    public Molecule[] getTemplates() {
        return templates;
    }
}
