/*
 * Runs whole standardizations through the public entry points and checks what the run leaves on
 * the molecule and on the standardizer. A Standardizer is built from an action string or an XML
 * configuration, standardizes a molecule in place, and is then queried for index mappings and for
 * the IDs of the actions that changed something. Further tests cover active groups, the optional
 * final stereo fix, and BasicStandardizerRunner, which runs in the background and reports its end
 * through a "running" property change.
 */
package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StandardizerRunTest {

    /** CCO with a wedge on the middle carbon, which is no stereocentre. */
    private static final String INVALID_WEDGE_MOL = "\n  test\n\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.5981    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "  2  3  1  1  0  0  0\n"
            + "M  END\n";

    @Test
    void indexMappingsFollowTheRemovedHydrogens() throws Exception {
        // The imported atoms are C, H, O, H (indices 0 to 3), so removing both hydrogens maps C to
        // 0 and O to 1, and each removed atom maps to -1.
        Standardizer standardizer = new Standardizer("removeexplicith");
        Molecule mol = MolImporter.importMol("C([H])O[H]");
        standardizer.standardize(mol);
        assertEquals("CO", MolExporter.exportToFormat(mol, "smiles"));
        assertArrayEquals(new int[] {0, -1, 1, -1}, standardizer.getOldToNew());
        // The reverse mapping has one entry per remaining atom: new 0 is old 0 (C), new 1 is old 2
        // (O).
        assertArrayEquals(new int[] {0, 2}, standardizer.getNewToOld());
    }

    @Test
    void appliedTaskIdsNameTheActionsThatChangedTheMolecule() throws Exception {
        // RemoveExplicitH runs between the other two actions but finds no explicit hydrogen on
        // benzene, so its ID is missing from the applied IDs, which come in the order the actions
        // ran.
        Standardizer standardizer = new Standardizer("<StandardizerConfiguration><Actions>"
                + "<Aromatize ID=\"arom\"/><RemoveExplicitH ID=\"noh\"/><AddExplicitH ID=\"addh\"/>"
                + "</Actions></StandardizerConfiguration>");
        standardizer.standardize(MolImporter.importMol("C1=CC=CC=C1"));
        assertArrayEquals(new String[] {"arom", "addh"}, standardizer.getAppliedTaskIDs());
    }

    @Test
    void activeGroupsRunOnlyTheirActions() throws Exception {
        // Two actions separated by "..", each tagged with a group in braces; with only g2 active,
        // aromatize is skipped, so the ring stays in Kekule form and only gets explicit hydrogens.
        Standardizer standardizer = new Standardizer("{g1}aromatize..{g2}addexplicith");
        standardizer.setActiveGroups(new String[] {"g2"});
        Molecule mol = MolImporter.importMol("C1=CC=CC=C1");
        standardizer.standardize(mol);
        assertEquals("C1(=C(C(=C(C(=C1[H])[H])[H])[H])[H])[H]", MolExporter.exportToFormat(mol, "smiles"));
    }

    @Test
    void finalStereoFixRemovesInvalidWedges() throws Exception {
        // Aromatize leaves this chain unchanged, so any difference between the two runs comes from
        // the final stereo fix alone.
        Molecule kept = MolImporter.importMol(INVALID_WEDGE_MOL);
        new Standardizer("aromatize").standardize(kept);
        // Bond index 1 is the second bond, from the middle carbon to the O, which carries the
        // wedge.
        assertEquals(MolBond.STEREO1_UP, kept.getBond(1).getFlags() & MolBond.STEREO1_MASK);

        Standardizer standardizer = new Standardizer("aromatize");
        standardizer.setFinalStereoFix(true);
        Molecule fixed = MolImporter.importMol(INVALID_WEDGE_MOL);
        standardizer.standardize(fixed);
        assertEquals(0, fixed.getBond(1).getFlags() & MolBond.STEREO1_MASK);
    }

    @Test
    void runnerStandardizesInTheBackgroundAndTellsWhenItEnds() throws Exception {
        // The reader is passed in and read by the runner; the action is the same one-word string a
        // Standardizer would take.
        BasicStandardizerRunner runner = new BasicStandardizerRunner(new StandardizerActionStringReader("aromatize"));
        Molecule mol = MolImporter.importMol("C1=CC=CC=C1");
        runner.setMolecule(mol);
        CountDownLatch done = new CountDownLatch(1);
        // The listener is added before standardize() so the end event cannot be missed; only a
        // false value counts down the latch.
        runner.addPropertyChangeListener("running", e -> {
            if (Boolean.FALSE.equals(e.getNewValue())) {
                done.countDown();
            }
        });
        runner.standardize();
        // Waits up to 30 seconds for the run to end; false here means the background run never
        // reported its end.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The runner changes the molecule it was given in place, so the result is read from the
        // same object.
        assertEquals("c1ccccc1", MolExporter.exportToFormat(mol, "smiles"));

        // an invalid action ends the run as well
        BasicStandardizerRunner invalid = new BasicStandardizerRunner(new StandardizerXMLReader(new ByteArrayInputStream(
                "<StandardizerConfiguration><Actions><Nonsense/></Actions></StandardizerConfiguration>".getBytes(StandardCharsets.UTF_8))));
        // The unknown element is not rejected when the reader is created, only when the run reads
        // the configuration.
        invalid.setMolecule(MolImporter.importMol("CCO"));
        List<Object> ends = new ArrayList<Object>();
        invalid.addPropertyChangeListener("running", e -> ends.add(e.getNewValue()));
        assertThrows(IllegalArgumentException.class, invalid::standardizeAndWait);
        assertFalse(invalid.isRunning());
        // Exactly one "running" event is expected, and its new value is false.
        assertEquals(List.of(false), ends);
    }
}
