package beldetia.standardizer.advancedactions;

import beldetia.formats.MolImporter;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.Changes;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the components of a molecule that match a list of definitions (salts, solvents) and removes them.
 * A definition read from SMARTS matches a component when its pattern covers all heavy atoms of it;
 * one read as a plain molecule when it covers them exactly (charges, isotopes and H counts too).
 * The component and the plain definitions are aromatized first.
 */
final class FragmentMatcher {

    private FragmentMatcher() {
    }

    /**
     * Reads a dictionary resource: one definition a line, ID&lt;TAB&gt;SMARTS; lines starting with '#' are comments.
     *
     * @return the definitions, each with its ID in the "ID" property
     */
    static List<Molecule> readDictionary(final String resource) {
        final List<Molecule> result = new ArrayList<Molecule>();
        final InputStream in = FragmentMatcher.class.getResourceAsStream(resource);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] parts = line.split("\t");
                if (!line.startsWith("#") && parts.length == 2) {
                    final Molecule definition = MolImporter.importMol(parts[1].trim());
                    definition.setSmarts(parts[1].trim());
                    definition.setProperty("ID", parts[0].trim());
                    result.add(definition);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /**
     * Removes the components of the molecule that match one of the definitions.
     *
     * @param keepLast when every component matches, the heaviest one stays
     * @return the removed atoms
     */
    static Changes removeMatching(final Molecule molecule, final List<Molecule> definitions, final boolean keepLast) {
        final Changes changes = new Changes(molecule);
        final int count = molecule.getFragCount(0);
        if (definitions.isEmpty() || count == 0) {
            return changes;
        }
        final MolSearchOptions smarts = new MolSearchOptions(MolSearchOptions.FULL_FRAGMENT);
        final MolSearchOptions exact = new MolSearchOptions(MolSearchOptions.FULL_FRAGMENT);
        exact.setExactQueryAtomMatching(true);
        final List<Molecule> queries = new ArrayList<Molecule>();
        for (Molecule definition : definitions) {
            final Molecule query = definition.cloneMolecule();
            if (query.getSmarts() == null) {
                query.aromatize(Molecule.AROM_GENERAL);
            }
            queries.add(query);
        }
        final MolSearch search = new MolSearch();
        final int[] ids = molecule.getFragIds();
        final boolean[] matched = new boolean[count];
        final double[] mass = new double[count];
        int heaviest = 0;
        int removed = 0;
        for (int k = 0; k < count; k++) {
            final Molecule fragment = molecule.cloneMolecule();
            for (int i = ids.length - 1; i >= 0; i--) {
                if (ids[i] != k) {
                    fragment.removeAtom(i);
                }
            }
            fragment.aromatize(Molecule.AROM_GENERAL);
            search.setTarget(fragment);
            for (int d = 0; d < queries.size() && !matched[k]; d++) {
                search.setQuery(queries.get(d));
                search.setSearchOptions(queries.get(d).getSmarts() != null ? smarts : exact);
                try {
                    matched[k] = search.findFirst() != null;
                } catch (SearchException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            mass[k] = fragment.getMass();
            heaviest = mass[k] > mass[heaviest] ? k : heaviest;
            removed += matched[k] ? 1 : 0;
        }
        if (keepLast && removed == count) {
            matched[heaviest] = false;
        }
        final MolAtom[] atoms = molecule.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            if (matched[ids[i]]) {
                molecule.removeAtom(atoms[i]);
                changes.removeAtom(atoms[i]);
            }
        }
        return changes;
    }
}
