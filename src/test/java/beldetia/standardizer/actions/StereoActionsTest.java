/*
 * Tests the stereo actions on SMILES and on a 2D MOL block of pent-3-en-2-ol, checking SMILES
 * output, MOL bond lines and masked bond flags. Actions are built with the parameter map helper
 * from AtomActionsTest and run with standardize1. Covered are clearing stereo by switch,
 * converting double bonds between crossed and wiggly forms, putting unassigned stereocentres in
 * enhanced stereo groups, and setting and removing absolute stereo.
 */
package beldetia.standardizer.actions;

import static beldetia.standardizer.actions.AtomActionsTest.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class StereoActionsTest {

    /** Pent-3-en-2-ol in 2D: a wedge from atom 2 to the O, a trans double bond 4=5, no chiral flag. */
    private static final String MOL = """
              6  5  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0
                1.2990    0.7500    0.0000 C   0
                1.2990    2.2500    0.0000 O   0
                2.5981    0.0000    0.0000 C   0
                3.8971    0.7500    0.0000 C   0
                5.1962    0.0000    0.0000 C   0
              1  2  1  0
              2  3  1  1
              2  4  1  0
              4  5  2  0
              5  6  1  0
            M  END
            """;

    private static String smiles(Molecule mol) throws IOException {
        return MolExporter.exportToFormat(mol, "smiles");
    }

    private static int flags(Molecule mol, int bond, int mask) {
        // The bond index is 0-based; the mask picks the flag bits to compare.
        return mol.getBond(bond).getFlags() & mask;
    }

    @Test
    void clearStereoClearsWhatItsSwitchesName() throws IOException {
        // the switch turned off ("-": none), the result
        String[][] cases = {{"-", "CC(O)C=CC"}, {"doublebond", "CC(O)/C=C/C"}, {"chirality", "C[C@H](O)C=CC"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol("C[C@H](O)/C=C/C");
            new ClearStereoAction(params(c[0], "false")).standardize1(mol);
            assertEquals(c[1], smiles(mol), c[0]);
        }
        Molecule mol = MolImporter.importMol(MOL);
        new ClearStereoAction(params()).standardize1(mol);
        String mdl = MolExporter.exportToFormat(mol, "mol");
        // After clearing, the wedge bond 2-3 is written as a plain single bond and the double bond
        // 4-5 as either (stereo 3 in the MOL bond line), so reading it back gives no stereo.
        assertTrue(mdl.contains("  2  3  1  0") && mdl.contains("  4  5  2  3"), mdl);
        assertEquals("CC(O)C=CC", smiles(MolImporter.importMol(mdl)));

        mol = MolImporter.importMol(MOL.replace("  2  3  1  1", "  2  3  1  4"));
        new ClearStereoAction(params()).standardize1(mol);
        // A wavy bond (stereo 4 on a single bond) is kept by default and removed only when
        // singleupordownbond is set.
        assertEquals(MolBond.STEREO1_WAVY, flags(mol, 1, MolBond.STEREO1_MASK));
        new ClearStereoAction(params("singleupordownbond", "true")).standardize1(mol);
        assertEquals(0, flags(mol, 1, MolBond.STEREO1_MASK));
    }

    @Test
    void convertDoubleBondsChangesOnlyStereoBondsWithoutStereo() throws IOException {
        // double bonds 1 (no stereo), 3 (C=C), 7 (two methyls at one end), 10 (trans), 12 (in cyclohexene)
        Molecule mol = MolImporter.importMol("CC=CC.C=CC.CC(C)=CC.C/C=C/C.C1=CCCCC1");
        // Only bond 1, the double bond in CC=CC, can have cis/trans stereo and has none, so it is
        // the only one marked CTUNSPEC; the terminal, gem-dimethyl, trans and ring double bonds
        // are left alone.
        new ConvertDoubleBondsAction(params()).standardize1(mol);
        for (int i = 0; i < mol.getBondCount(); i++) {
            assertEquals(i == 1 ? MolBond.CTUNSPEC : 0, flags(mol, i, MolBond.CTUNSPEC), "bond " + i);
        }
        new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol);
        for (int i = 0; i < mol.getBondCount(); i++) {
            // The wiggly type moves the mark from the double bond to a wavy single bond at one of
            // its ends, bond 0.
            assertEquals(i == 0 ? MolBond.STEREO1_WAVY : 0, flags(mol, i, MolBond.STEREO1_MASK | MolBond.CTUNSPEC), "bond " + i);
        }
        // Running wiggly again finds nothing left to convert.
        assertFalse(new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol).isModified());
        // a wiggly bond that begins at the far atom, as the program's own MOL writes it, counts as well
        mol.getBond(0).swap();
        assertFalse(new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol).isModified());
        new ConvertDoubleBondsAction(params()).standardize1(mol);
        // The default type turns the wavy bond back into a crossed double bond, clearing the wave
        // on bond 0.
        assertEquals(0, flags(mol, 0, MolBond.STEREO1_MASK));
        // a crossed bond whose ends have only wedged single bonds stays crossed
        mol = MolImporter.importMol(MOL.replace("  2  4  1  0", "  4  2  1  1").replace("  4  5  2  0", "  4  5  2  3")
                .replace("  5  6  1  0", "  5  6  1  6"));
        assertFalse(new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol).isModified());
        assertEquals(MolBond.CTUNSPEC, flags(mol, 3, MolBond.CTUNSPEC));
    }

    @Test
    void convertToEnhancedStereoGroupsCentresWithoutAGroup() throws IOException {
        // Sets the chiral flag in the counts line.
        String chiral = MOL.replace("  6  5  0  0  0", "  6  5  0  0  1");
        // Each row holds the molecule, the parameter, its value and the expected group type of
        // atom 1, the stereocentre; with the chiral flag set the group is absolute even though OR
        // is asked for.
        Object[][] cases = {{MOL, "type", "AND", MolAtom.STGRP_AND}, {MOL, "type", "OR", MolAtom.STGRP_OR},
            {MOL, "absolute", "true", MolAtom.STGRP_ABS}, {chiral, "type", "OR", MolAtom.STGRP_ABS}};
        for (Object[] c : cases) {
            Molecule mol = MolImporter.importMol((String) c[0]);
            new ConvertToEnhancedStereoAction(params((String) c[1], (String) c[2])).standardize1(mol);
            assertEquals(c[3], mol.getAtom(1).getStereoGroupType(), (String) c[2]);
        }
        Molecule mol = MolImporter.importMol("C[C@H](O)[C@H](N)CC |o1:1,&1:3|");
        // Both centres already belong to groups (o1 and &1), so nothing is changed.
        assertFalse(new ConvertToEnhancedStereoAction(params()).standardize1(mol).isModified());
    }

    @Test
    void absoluteStereoFlagIsSetAndRemoved() throws IOException {
        Molecule mol = MolImporter.importMol("C[C@H](O)CC |&1:1|");
        assertTrue(new SetAbsoluteStereoAction(params()).standardize1(mol).isModified());
        // The AND group becomes absolute, so the CXSMILES has no stereo extension left.
        assertEquals("C[C@H](O)CC", MolExporter.exportToFormat(mol, "cxsmiles"));
        assertTrue(new RemoveAbsoluteStereoAction(params()).standardize1(mol).isModified());
        // Removing absolute stereo marks the stereo as relative, written as the r flag.
        assertEquals("C[C@H](O)CC |r|", MolExporter.exportToFormat(mol, "cxsmiles"));
    }
}
