package beldetia.standardizer.advancedactions;

import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.struc.CDKConverter;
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

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Finds the components of a molecule that match a list of definitions (salts, solvents) and removes them.
 * A definition read from SMARTS matches a component when its pattern covers all heavy atoms of it;
 * one read as a plain molecule when it has the same unique SMILES.
 */
final class FragmentMatcher {

    private static final Aromaticity AROMATICITY = new Aromaticity(ElectronDonation.daylight(),
            Cycles.or(Cycles.all(), Cycles.all(6)));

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

    /** A CDK copy of the molecule (same atom order) with aromaticity perceived. */
    static IAtomContainer prepare(final Molecule molecule) {
        final IAtomContainer ac = CDKConverter.toCDK(molecule);
        try {
            for (IBond bond : ac.bonds()) {
                if (bond.isAromatic()) {
                    Kekulization.kekulize(ac);
                    break;
                }
            }
            AROMATICITY.apply(ac);
        } catch (CDKException e) {
            // left as it is: such a molecule only fails to match
        }
        return ac;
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
        final List<Object> matchers = new ArrayList<Object>();
        for (Molecule definition : definitions) {
            final String smarts = definition.getSmarts();
            matchers.add(smarts != null ? SmartsPattern.create(smarts.split("\\s", 2)[0]) : uniqueSmiles(prepare(definition)));
        }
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
            final IAtomContainer ac = AtomContainerManipulator.suppressHydrogens(prepare(fragment));
            final String smiles = uniqueSmiles(ac);
            for (int d = 0; d < matchers.size() && !matched[k]; d++) {
                final Object matcher = matchers.get(d);
                matched[k] = matcher instanceof SmartsPattern
                        ? definitions.get(d).getAtomCount() == ac.getAtomCount() && ((SmartsPattern) matcher).matches(ac)
                        : smiles != null && smiles.equals(matcher);
            }
            mass[k] = AtomContainerManipulator.getMass(ac);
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

    /** Unique SMILES (no stereo) of a prepared container, or null when it can not be written. */
    private static String uniqueSmiles(final IAtomContainer ac) {
        try {
            return new SmilesGenerator(SmiFlavor.Unique | SmiFlavor.AtomicMass | SmiFlavor.UseAromaticSymbols).create(ac);
        } catch (CDKException e) {
            return null;
        }
    }
}
