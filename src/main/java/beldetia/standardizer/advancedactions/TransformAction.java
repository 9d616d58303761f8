package beldetia.standardizer.advancedactions;

import beldetia.formats.MolExporter;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines the transform action: applies a reaction scheme (reaction SMARTS) to the molecule wherever
 * its reactant side matches (non-overlapping matches), through the structure search's transform.
 * <p>The scheme is read as drawn: unmapped reactant and product atoms of the same element are paired,
 * mapped product atoms without a charge are uncharged, and the hydrogens of the changed atoms follow
 * the valence rules. With {@link #EXACT_KEY "exact"} (the default) reactant atoms without a charge
 * match only uncharged atoms. The search options (search type "whole fragment", exact bond and query
 * atom matching, undefined R atoms) select the matches.</p>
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

    private static final Pattern MAP = Pattern.compile(":(\\d+)$");
    private static final Pattern ELEMENT = Pattern.compile("^(?:#(\\d+)|([A-Z][a-z]?|[a-z]))");
    /** The hydrogen count of a SMILES atom: those of a drawn scheme are no constraints. */
    private static final Pattern H_COUNT = Pattern.compile("(\\[\\d*(?:[A-Z][a-z]?|[a-z]{1,2})@*)H\\d*");

    /**
     * Creates a transform action.
     *
     * @param params the parameters, see the key constants
     * @throws IllegalArgumentException if the structure is given but is not a reaction or no valid transform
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
        if (transform != null) {
            final MolSearch check = new MolSearch();
            check.setTarget(new Molecule());
            apply(check);
        }
        setValid(transform != null);
    }

    private static RxnMolecule readReaction(final String text) throws IllegalArgumentException {
        final Molecule molecule;
        try {
            molecule = ConfigurationIOUtility.decodeMolecule(text, "smarts");
        } catch (IOException e) {
            throw new IllegalArgumentException("Transformation can not be read: " + text, e);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Transformation can not be read: " + text, e);
        }
        final RxnMolecule reaction = RxnMolecule.getReaction(molecule);
        if (reaction == null) {
            throw new IllegalArgumentException("Transformation is not a reaction: " + text);
        }
        // text that is also valid SMILES is read as SMILES: keep the reaction SMARTS itself
        reaction.setSmarts(text.trim());
        return reaction;
    }

    /**
     * Transforms the target of the search by the reaction scheme.
     *
     * @return whether each atom of the transformed target changed, or null when the scheme matches nowhere
     * @throws IllegalArgumentException if the scheme is not a valid transform
     */
    private boolean[] apply(final MolSearch search) throws IllegalArgumentException {
        String text = transform.getSmarts();
        try {
            if (text == null) {
                text = H_COUNT.matcher(MolExporter.exportToFormat(transform, "smiles")).replaceAll("$1");
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("Transformation can not be written as SMARTS", e);
        }
        try {
            return search.transform(prepare(text.trim().split("\\s", 2)[0]));
        } catch (final SearchException e) {
            throw new IllegalArgumentException("Invalid transformation: " + text + " (" + e.getMessage() + ")", e);
        }
    }

    /**
     * Gives the reaction SMARTS the meaning of a drawn reaction scheme (see the class comment).
     */
    private String prepare(final String smarts) {
        final List<int[]> atoms = new ArrayList<int[]>(); // start, end, part (0 reactant, 2 product), element, map, paired
        int part = 0;
        int maxMap = 0;
        for (int i = 0; i < smarts.length(); i++) {
            final char c = smarts.charAt(i);
            int end = i + 1;
            if (c == '>') {
                part++;
                continue;
            } else if (c == '[') {
                for (int depth = 1; depth > 0 && end < smarts.length(); end++) {
                    depth += smarts.charAt(end) == '[' ? 1 : smarts.charAt(end) == ']' ? -1 : 0;
                }
            } else if (smarts.startsWith("Cl", i) || smarts.startsWith("Br", i)) {
                end = i + 2;
            } else if (!Character.isLetter(c) && c != '*') {
                continue;
            }
            final String expr = expression(smarts.substring(i, end));
            final Matcher element = ELEMENT.matcher(expr);
            final Matcher map = MAP.matcher(smarts.substring(i, end).replace("]", ""));
            final int[] atom = {i, end, part, 0, map.find() ? Integer.parseInt(map.group(1)) : 0, 0};
            if (element.find()) {
                atom[3] = element.group(1) != null ? Integer.parseInt(element.group(1))
                        : MolAtom.numOf(Character.toUpperCase(element.group(2).charAt(0)) + element.group(2).substring(1));
            }
            maxMap = Math.max(maxMap, atom[4]);
            atoms.add(atom);
            i = end - 1;
        }
        for (final int[] atom : atoms) {
            for (final int[] reactant : atoms) {
                if (atom[2] == 2 && atom[4] == 0 && reactant[2] == 0 && reactant[4] == 0
                        && (reactant[3] == atom[3] || reactant[3] == 0 || atom[3] == 0)) {
                    atom[4] = ++maxMap;
                    reactant[4] = maxMap;
                    atom[5] = 1;
                    reactant[5] = 1;
                }
            }
        }
        final StringBuilder result = new StringBuilder();
        int last = 0;
        for (final int[] atom : atoms) {
            final String symbol = smarts.substring(atom[0], atom[1]);
            final String expr = expression(symbol).equals("H") ? "#1" : expression(symbol); // [H+0] is no H atom
            final boolean charged = symbol.startsWith("[") && (expr.indexOf('+') >= 0 || expr.indexOf('-') >= 0);
            final String charge = charged ? "" : atom[2] == 2 && atom[4] > 0 ? "+0" : atom[2] == 0 && exact ? ";+0" : "";
            result.append(smarts, last, atom[0]);
            result.append(atom[5] == 0 && charge.isEmpty() ? symbol : "[" + expr + charge + (atom[4] > 0 ? ":" + atom[4] : "") + "]");
            last = atom[1];
        }
        return result.append(smarts.substring(last)).toString();
    }

    /** The expression of an atom of a SMARTS: the text in the brackets without the map, or the symbol. */
    private static String expression(final String symbol) {
        return symbol.startsWith("[") ? MAP.matcher(symbol.substring(1, symbol.length() - 1)).replaceFirst("") : symbol;
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        if (transform == null || molecule.isEmpty()) {
            return changes;
        }
        final MolSearchOptions options = new MolSearchOptions(MolSearchOptions.SUBSTRUCTURE);
        options.setOptions(searchOptions);
        final MolSearch search = new MolSearch();
        search.setSearchOptions(options);
        search.setTarget(molecule);
        final List<MolAtom> old = Arrays.asList(molecule.getAtomArray());
        final boolean[] modified = apply(search);
        if (modified == null) {
            return changes;
        }
        for (int i = 0; i < modified.length; i++) {
            if (!old.contains(molecule.getAtom(i))) {
                changes.addAtom(molecule.getAtom(i));
            } else if (modified[i]) {
                changes.modifyAtom(molecule.getAtom(i));
            }
        }
        for (final MolAtom atom : old) {
            if (!molecule.contains(atom)) {
                changes.removeAtom(atom);
            }
        }
        return changes;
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
