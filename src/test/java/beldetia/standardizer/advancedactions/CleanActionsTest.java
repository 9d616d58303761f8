/*
 * Tests the 2D, 3D and template-based clean actions, and the final clean set on a Standardizer.
 * Molecules are read from SMILES, sometimes with coordinate blocks, and cleaned in place. The
 * results are checked by geometry: bond lengths, atom separation, positions relative to templates,
 * and dimension. Other tests check how action strings, the XML reader and the factory map names
 * and keys to the Clean2D, Clean3D and older Clean actions.
 */
package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Standardizer;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.actions.WedgeCleanAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CleanActionsTest {

    /**
     * Six points of a regular hexagon with side 1.5 centred on (10, 10); for example, (11.5,10) to
     * (10.75,11.299) is 1.5 long, and the x values range from 8.5 to 11.5.
     */
    private static final String HEXAGON = "(11.5,10,;10.75,11.299,;9.25,11.299,;8.5,10,;9.25,8.701,;10.75,8.701,)";

    /**
     * Euclidean distance in three dimensions; for 2D molecules z is the same for all atoms, so it
     * adds nothing.
     */
    private static double distance(final MolAtom a, final MolAtom b) {
        return Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2) + Math.pow(a.getZ() - b.getZ(), 2));
    }

    /** Bond lengths between min and max, no two atoms closer than 1. */
    private static void assertGeometry(final Molecule mol, final double min, final double max) {
        // Each bond must be strictly inside the range; with min 1.45 and max 1.55, a bond of
        // exactly 1.5 passes.
        for (final MolBond b : mol.getBondArray()) {
            final double length = distance(b.getAtom1(), b.getAtom2());
            assertTrue(length > min && length < max, "bond length " + length);
        }
        for (final MolAtom a : mol.getAtomArray()) {
            // Every ordered pair is checked, and only the identical object is exempt, so two
            // distinct atoms at the same point fail.
            for (final MolAtom b : mol.getAtomArray()) {
                assertTrue(a == b || distance(a, b) > 1.0, "overlapping atoms");
            }
        }
    }

    @Test
    void fullCleanLaysOutMoleculesAndReactionsIn2D() throws Exception {
        final Clean2DAction full = new Clean2DAction(Map.of("type", "full"));
        final Molecule mol = MolImporter.importMol("OC(=O)Cc1ccccc1");
        final List<MolAtom> atoms = Arrays.asList(mol.getAtomArray());
        full.standardize1(mol);
        assertEquals(2, mol.getDim());
        // Comparing the atom lists shows the clean kept the same atom objects in the same order.
        assertEquals(atoms, Arrays.asList(mol.getAtomArray()));
        assertGeometry(mol, 1.45, 1.55);

        // a reaction: its components side by side, left to right
        final RxnMolecule rxn = (RxnMolecule) MolImporter.importMol("CCO.OC(=O)C>>CCOC(C)=O");
        full.standardize1(rxn);
        // right starts at the lowest double, so the first component passes; each later one must
        // lie more than 1 unit past the previous component's largest x.
        double right = -Double.MAX_VALUE;
        for (final Molecule part : List.of(rxn.getReactant(0), rxn.getReactant(1), rxn.getProduct(0))) {
            for (final MolAtom a : part.getAtomArray()) {
                assertTrue(a.getX() > right + 1, "right of the component before");
            }
            right = Arrays.stream(part.getAtomArray()).mapToDouble(MolAtom::getX).max().getAsDouble();
        }
    }

    @Test
    void partialCleanKeepsSoundCoordinatesAndPlacesTheRest() throws Exception {
        final Clean2DAction partial = new Clean2DAction(Map.of());
        // Atoms 0 to 2 already have 1.5-long bonds, for example (2.5,1) to (3.25,2.3); the oxygen
        // and the water both sit at (0,0) and need new places.
        final Molecule mol = MolImporter.importMol("CC(C)O.O |(1,1,;2.5,1,;3.25,2.3,;0,0,;0,0,)|");
        partial.standardize1(mol);
        // Atom 0 keeps x = 1, so coordinates that were sound are not moved.
        assertEquals(1.0, mol.getAtom(0).getX(), 1e-6);
        assertGeometry(mol, 1.4, 1.6);
        assertTrue(mol.getAtom(4).getX() > 3.25, "the water laid out anew goes to the right");
    }

    @Test
    void removeZCoordinateFlattensA3DMolecule() throws Exception {
        // The carbon has z = 1 and the oxygen z = 0.5; only z should be dropped.
        final Molecule mol = MolImporter.importMol("CO |(0,0,1;1.4,0,0.5)|");
        new Clean2DAction(Map.of("type", "removeZCoordinate")).standardize1(mol);
        assertEquals(0.0, mol.getAtom(0).getZ());
        // The x of 1.4 survives unchanged, so this type does no layout.
        assertEquals(1.4, mol.getAtom(1).getX());
    }

    @Test
    void templateBasedCleanGivesTheMatchedAtomsTheTemplateCoordinates() throws Exception {
        // The template is built as a mol block with the hexagon coordinates and embedded in the
        // XML configuration.
        final StandardizerAction action = new StandardizerXMLReader(new ByteArrayInputStream((
                "<StandardizerConfiguration><Actions><Clean2D ID=\"t\" Type=\"TemplateBased\">"
                + "<Template format=\"mol\">" + MolExporter.exportToFormat(MolImporter.importMol("c1ccccc1 |" + HEXAGON + "|"), "mol")
                + "</Template></Clean2D></Actions></StandardizerConfiguration>")
                .getBytes(StandardCharsets.UTF_8))).getConfiguration().getActions().get(0);
        final Clean2DAction clean = assertInstanceOf(Clean2DAction.class, action);
        final Molecule template = clean.getTemplates()[0];
        final Molecule mol = MolImporter.importMol("OCc1ccccc1");
        final Changes changes = clean.standardize1(mol);
        // Atoms 2 to 7 of OCc1ccccc1 form the ring, and each must sit exactly on some template
        // atom's x and y.
        for (int i = 2; i < 8; i++) {
            boolean onTemplate = false;
            for (final MolAtom t : template.getAtomArray()) {
                onTemplate |= t.getX() == mol.getAtom(i).getX() && t.getY() == mol.getAtom(i).getY();
            }
            assertTrue(onTemplate, "ring atom " + i + " on a template atom");
        }
        // The changes list exactly the six ring atoms, in molecule order, as modified.
        assertEquals(Arrays.asList(mol.getAtomArray()).subList(2, 8), changes.getModifiedAtoms());

        // no template matches: a molecule without coordinates gets a full clean
        final Molecule other = MolImporter.importMol("CCO");
        // Ethanol has no cyclohexane ring, so no template matches, and the molecule still ends up
        // with 2D coordinates.
        new Clean2DAction(Map.of("type", "templatebased", "templates", "C1CCCCC1 |" + HEXAGON + "|")).standardize1(other);
        assertEquals(2, other.getDim());

        // templates set after a run replace the ones cleaned with before
        final Molecule moved = template.cloneMolecule();
        for (final MolAtom t : moved.getAtomArray()) {
            t.setXYZ(t.getX() + 20, t.getY(), 0);
        }
        clean.setTemplates(new Molecule[] {moved});
        final Molecule again = MolImporter.importMol("OCc1ccccc1");
        clean.standardize1(again);
        for (int i = 2; i < 8; i++) {
            // A bound of 25 separates the new template's range from the old, so an x above it
            // proves the replaced templates were used.
            assertTrue(again.getAtom(i).getX() > 25, "ring atom " + i + " on the new template");
        }

        // the short key "tb" reads the templates as well
        final StandardizerAction tb = new StandardizerActionStringReader("clean2d:tb:templates='C1CCCCC1 |" + HEXAGON + "|'")
                .getConfiguration().getActions().get(0);
        assertTrue(tb.isValid());
        final Molecule ring = MolImporter.importMol("OCC1CCCCC1");
        ((Clean2DAction) tb).standardize1(ring);
        for (int i = 2; i < 8; i++) {
            // The ring atoms must fall within the hexagon's x range of 8.5 to 11.5, which shows
            // the templates were read through the short key.
            assertTrue(ring.getAtom(i).getX() >= 8.5 && ring.getAtom(i).getX() <= 11.5, "ring atom " + i + " on the template");
        }
    }

    @Test
    void clean3DAndTheDeprecatedCleanGive3DCoordinates() throws Exception {
        final Molecule mol = MolImporter.importMol("OCC(=O)O");
        final MolAtom oxygen = mol.getAtom(0);
        new Clean3DAction(Map.of()).standardize1(mol);
        assertEquals(3, mol.getDim());
        // A count of 5 means the 3D clean added no explicit hydrogens to the graph.
        assertEquals(5, mol.getAtomCount());
        assertSame(oxygen, mol.getAtom(0));
        // usual bond lengths in the ring too; the components of a salt are placed apart
        final Molecule salt = MolImporter.importMol("[O-]C(=O)c1ccccc1.[Na+]");
        new Clean3DAction(Map.of()).standardize1(salt);
        // The bounds from 1.2 to 1.6 cover C=O up to ring bonds, and the pairwise check keeps
        // sodium at least 1 away from the anion.
        assertGeometry(salt, 1.2, 1.6);

        // Two dots separate actions: clean alone gives a 2D clean, and dim=3 gives a 3D clean.
        final List<StandardizerAction> actions = new StandardizerActionStringReader("clean..clean:dim=3")
                .getConfiguration().getActions();
        assertInstanceOf(Clean2DAction.class, actions.get(0));
        assertInstanceOf(Clean3DAction.class, actions.get(1));

        // The factory still accepts the name CleanAction and applies the given dimension.
        final CleanAction old = (CleanAction) new StandardizerActionFactory().getStandardizerAction("CleanAction",
                Map.of("dim", "3", "type", "full"));
        final Molecule other = MolImporter.importMol("CCN");
        old.standardize1(other);
        assertEquals(3, other.getDim());
        // with no dimension given, each molecule is cleaned in its own
        final CleanAction own = (CleanAction) new StandardizerActionFactory().getStandardizerAction("CleanAction", Map.of("type", "full"));
        own.standardize1(other);
        final Molecule flat = MolImporter.importMol("CCO");
        own.standardize1(flat);
        assertEquals(2, flat.getDim());
    }

    @Test
    void clean3DKeepsEachStereocentreAndCleansEveryElement() throws Exception {
        for (final String smiles : new String[] {"C[C@H](O)CC", "C[C@@H](O)CC"}) {
            final Molecule mol = MolImporter.importMol(smiles);
            new Clean3DAction(Map.of()).standardize1(mol);
            // A round trip through a mol block must give back the same chirality mark, so the 3D
            // clean kept each stereocentre.
            assertEquals(smiles, MolExporter.exportToFormat(MolImporter.importMol(MolExporter.exportToFormat(mol, "mol")), "smiles"));
        }
        final Molecule phosphate = MolImporter.importMol("COP(=O)(OC)OC");
        new Clean3DAction(Map.of()).standardize1(phosphate);
        // The bounds from 1.4 to 1.7 allow the longer P-O bonds next to the C-O bonds.
        assertGeometry(phosphate, 1.4, 1.7);
    }

    @Test
    void finalCleanIsTheLastActionAndReplacesTheOneBefore() {
        final Standardizer standardizer = new Standardizer(new StandardizerConfiguration());
        // The call without arguments is made and then replaced, so the next call has to remove the
        // earlier final clean.
        standardizer.setFinalClean();
        standardizer.setFinalClean(3);
        List<StandardizerAction> actions = standardizer.getConfiguration().getActions();
        // One action remains, so the second final clean replaced the first rather than adding to
        // it.
        assertEquals(1, actions.size());
        assertInstanceOf(Clean3DAction.class, actions.get(0));
        assertEquals(Standardizer.FINAL_CLEAN_ID, actions.get(0).getID());

        // The true flag adds a wedge clean after a partial 2D clean, and the final clean ID moves
        // to that last action.
        standardizer.setFinalClean(2, true);
        actions = standardizer.getConfiguration().getActions();
        assertEquals(2, actions.size());
        assertEquals(Clean2DAction.Type.PARTIAL, assertInstanceOf(Clean2DAction.class, actions.get(0)).getType());
        assertInstanceOf(WedgeCleanAction.class, actions.get(1));
        assertEquals(Standardizer.FINAL_CLEAN_ID, actions.get(1).getID());
        // Only dimensions 2 and 3 are accepted; 4 throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> standardizer.setFinalClean(4));
    }
}
