/*
 * Runs structure-level actions through a Standardizer built from an action string, on SMILES or on
 * a 2D MOL block with one valid and one invalid wedge. Results are compared as unique SMILES, as
 * counts of aromatic bonds or as raw wedge flags, so that they do not depend on atom order.
 * Covered are the aromatization models, dearomatization, adding and removing explicit hydrogens,
 * wedge placement from parities, and stereo clean-up.
 */
package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class NoLicenseActionsTest {

    /** C[C@H](N)CCO with a valid wedge (2-3) and one on a carbon that is no stereocentre (4-5). */
    static final String WEDGED_MOL = "\n  test\n\n"
            + "  6  5  0  0  1  0  0  0  0  0999 V2000\n"
            + "    1.6238    1.6875    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    0.3248    2.4375    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    0.3248    3.9375    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   -0.9743    1.6875    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   -2.2733    2.4375    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   -3.5724    1.6875    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "  2  3  1  1  0  0  0\n"
            + "  2  4  1  0  0  0  0\n"
            + "  4  5  1  1  0  0  0\n"
            + "  5  6  1  0  0  0  0\n"
            + "M  END\n";

    /**
     * Standardizes in place and returns the same molecule, so a call can be nested in another
     * expression.
     */
    private static Molecule run(String actions, Molecule mol) {
        new Standardizer(actions).standardize(mol);
        return mol;
    }

    /**
     * Counts aromatic bonds after the run; a fully aromatized six-membered ring gives 6 and a ring
     * left alone gives 0.
     */
    private static int aromaticBonds(String actions, String smiles) throws Exception {
        Molecule mol = run(actions, MolImporter.importMol(smiles));
        int n = 0;
        for (MolBond b : mol.getBondArray()) {
            n += b.isAromatic() ? 1 : 0;
        }
        return n;
    }

    private static String unique(Molecule mol) throws Exception {
        // Unique SMILES is the same for equal structures and stereo whatever the atom order, so
        // two molecules can be compared as strings.
        return MolExporter.exportToFormat(mol, "smiles:u");
    }

    private static int wedge(Molecule mol, int bond) {
        // The bond index is 0-based; only the wedge bits are kept, 0 meaning no wedge.
        return mol.getBond(bond).getFlags() & MolBond.STEREO1_MASK;
    }

    @Test
    void aromatizeTypesAreDistinctModels() throws Exception {
        String pyridone = "O=C1C=CNC=C1";
        String quinone = "O=C1C=CC(=O)C=C1";
        // The pyridone ring counts as aromatic in the default model but not in the basic one, and
        // the quinone only in the loose one.
        assertEquals(0, aromaticBonds("aromatize:type=basic", pyridone));
        assertEquals(6, aromaticBonds("aromatize", pyridone));
        assertEquals(0, aromaticBonds("aromatize", quinone));
        assertEquals(6, aromaticBonds("aromatize:type=loose", quinone));
        assertEquals(6, aromaticBonds("aromatize:type=basic", "C1=CC=CC=C1"));

        // the atoms stay, their hydrogens and charges with them; the ring atoms are reported
        Molecule mol = MolImporter.importMol("C1=CC=C[NH+]=C1");
        // The atom object is kept so that identity, not only an equal atom, can be checked after
        // aromatization.
        MolAtom n = mol.getAtom(4);
        List<Changes> changes = new Standardizer("aromatize").standardize(mol);
        assertSame(n, mol.getAtom(4));
        assertEquals("c1ccc[nH+]c1", MolExporter.exportToFormat(mol, "smiles"));
        // All six ring atoms are reported as modified by the first and only action.
        assertEquals(6, changes.get(0).getModifiedAtoms().size());
    }

    @Test
    void dearomatizeGivesKekuleForm() throws Exception {
        assertEquals("C=1C=CNC1", MolExporter.exportToFormat(run("dearomatize", MolImporter.importMol("c1cc[nH]c1")), "smiles"));
        // no Kekule form: left as it is
        assertEquals(5, aromaticBonds("dearomatize", "c1cccc1"));
    }

    @Test
    void addExplicitHydrogensPlacesThemNearTheirAtoms() throws Exception {
        Molecule mol = MolImporter.importMol(WEDGED_MOL);
        String before = unique(mol);
        List<Changes> changes = new Standardizer("addexplicith").standardize(mol);
        // The six heavy atoms carry 3 + 1 + 2 + 2 + 2 + 1 = 11 implicit hydrogens, so 6 + 11 = 17
        // atoms after the action.
        assertEquals(17, mol.getAtomCount());
        assertEquals(11, changes.get(0).getAddedAtoms().size());
        for (MolAtom h : changes.get(0).getAddedAtoms()) {
            MolAtom atom = h.getLigand(0);
            assertEquals(0, atom.getImplicitHcount());
            // Each added hydrogen has one ligand, its parent atom, which then has no implicit
            // hydrogen left; it is placed 1.5 units from it, within 0.01.
            assertEquals(1.5, Math.hypot(h.getX() - atom.getX(), h.getY() - atom.getY()), 0.01);
        }
        // Removing the hydrogens again gives back the starting structure and stereo.
        assertEquals(before, unique(run("removeexplicith", mol)));
    }

    @Test
    void removeExplicitHydrogensKeepsTheHydrogensThatMustStay() throws Exception {
        // Each pair is the input and the expected result: ordinary hydrogens go; H2, the deuterium
        // and the mapped hydrogen stay; a hydrogen on a stereocentre or on a double bond end goes
        // while the stereo is kept, moved to the F in the double-bond case; the imine hydrogen
        // stays, as there is no other neighbour to carry the double-bond stereo.
        String[][] cases = {
            {"[H]OC([H])([H])[H]", "OC"},
            {"[H][H]", "[H][H]"},
            {"[2H]OC([H])([H])[H]", "[2H]OC"},
            {"[H:1]OC", "[H:1]OC"},
            {"[H][C@](C)(N)F", "[C@H](C)(N)F"},
            {"[H]/C(F)=C/F", "F/C=C\\F"},
            {"[H]/N=C/C", "[H]/N=C/C"},
        };
        for (String[] c : cases) {
            assertEquals(unique(MolImporter.importMol(c[1])), unique(run("removeexplicith", MolImporter.importMol(c[0]))), c[0]);
        }
    }

    @Test
    void wedgeCleanPlacesWedgesFromTheParities() throws Exception {
        Molecule mol = MolImporter.importMol(WEDGED_MOL);
        String before = unique(mol);
        run("wedgeclean", mol);
        // the wedge goes on the bond to the methyl, the invalid one is gone; the stereo is the same
        assertTrue(wedge(mol, 0) != 0 && mol.getBond(0).getAtom1() == mol.getAtom(1));
        assertEquals(0, wedge(mol, 1) | wedge(mol, 3));
        // A round trip through MOL reads the stereo back from the new wedges, so an equal unique
        // SMILES shows the configuration was kept.
        assertEquals(before, unique(MolImporter.importMol(MolExporter.exportToFormat(mol, "mol"))));
        // with C for N, C2 has two methyls: its wedge gives no chirality and goes
        mol = run("wedgeclean", MolImporter.importMol(WEDGED_MOL.replace(" N ", " C ")));
        assertEquals(unique(MolImporter.importMol("CC(C)CCO")), unique(mol));
        assertEquals(0, wedge(mol, 0) | wedge(mol, 1) | wedge(mol, 3));

        Standardizer noCoordinates = new Standardizer("wedgeclean");
        // A molecule from SMILES has no coordinates, so wedgeclean changes nothing and no task ID
        // is reported.
        noCoordinates.standardize(MolImporter.importMol("C[C@H](N)CCO"));
        assertEquals(0, noCoordinates.getAppliedTaskIDs().length);
    }

    @Test
    void cleanStereoRemovesMarksOfNonStereocentres() throws Exception {
        Molecule mol = MolImporter.importMol(WEDGED_MOL);
        // The atom at index 4 is a chain carbon that is not a stereocentre; giving it an AND group
        // adds a mark for cleanstereo to remove.
        mol.getAtom(4).setStereoGroup(MolAtom.STGRP_AND, 1);
        run("cleanstereo", mol);
        // The valid wedge on bond 1 stays, while the wedge on bond 3 and the stereo group of the
        // non-stereocentre go.
        assertEquals(MolBond.STEREO1_UP, wedge(mol, 1));
        assertEquals(0, wedge(mol, 3));
        assertEquals(0, mol.getAtom(4).getStereoGroupType());
    }
}
