package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * Cleans molecules in 2D using template molecules: a fragment matching a template gets the
 * coordinates of the template, the rest of the molecule is laid out around it.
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
     * Cleans the molecule with the first matching template (one with coordinates).
     *
     * @param molecule the molecule to clean
     * @return the indexes of the matched atoms (the atom of the molecule matching each template atom),
     *         or null if no template matches
     * @throws SearchException if the search fails
     */
    public int[] clean(final Molecule molecule) throws SearchException {
        final MolSearch search = new MolSearch();
        search.setTarget(molecule);
        for (final Molecule template : templates) {
            search.setQuery(template);
            final int[] hit = template.getDim() == 0 ? null : search.findFirst();
            if (hit != null) {
                Cleaner.partialClean(molecule, template, hit, null);
                return hit;
            }
        }
        return null;
    }
}
