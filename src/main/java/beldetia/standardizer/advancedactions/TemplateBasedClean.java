package beldetia.standardizer.advancedactions;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * Cleans molecules in 2D using template molecules: a fragment matching a template gets the
 * coordinates of the template.
 */
public class TemplateBasedClean {

    private final Molecule[] templates;

    /**
     * @param templates the template molecules
     */
    public TemplateBasedClean(final Molecule[] templates) {
        this.templates = templates == null ? new Molecule[0] : templates;
    }

    /**
     * Cleans the molecule with the first matching template.
     *
     * @param molecule the molecule to clean
     * @return the indexes of the matched atoms, or null if no template matches
     * @throws SearchException if the search fails
     */
    public int[] clean(final Molecule molecule) throws SearchException {
        throw new UnsupportedOperationException("template based clean");
    }
}
