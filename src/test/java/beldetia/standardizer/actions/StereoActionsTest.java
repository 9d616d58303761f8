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

    /** (S)-pent-3-en-2-ol drawn in 2D: a wedge from atom 2 to the O, a trans double bond 4=5; no chiral flag. */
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

    private static boolean crossed(MolBond bond) {
        return (bond.getFlags() & MolBond.CTUNSPEC) != 0;
    }

    private static int wedge(MolBond bond) {
        return bond.getFlags() & MolBond.STEREO1_MASK;
    }

    @Test
    void clearStereoClearsWhatItsSwitchesName() throws IOException {
        String[][] cases = {{"none", "CC(O)C=CC"}, {"doublebond", "CC(O)/C=C/C"}, {"chirality", "C[C@H](O)C=CC"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol("C[C@H](O)/C=C/C");
            new ClearStereoAction(params(c[0], "false")).standardize1(mol);
            assertEquals(c[1], smiles(mol), c[0]);
        }
    }

    @Test
    void clearStereoOnADrawingRemovesWedgesAndCrossesDoubleBonds() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        assertEquals("C[C@@H](O)/C=C/C", smiles(mol));
        new ClearStereoAction(params()).standardize1(mol);
        String mdl = MolExporter.exportToFormat(mol, "mol");
        assertTrue(mdl.contains("  2  3  1  0") && mdl.contains("  4  5  2  3"), mdl);
        assertEquals("CC(O)C=CC", smiles(MolImporter.importMol(mdl)));

        Molecule wavy = MolImporter.importMol(MOL.replace("  2  3  1  1", "  2  3  1  4"));
        new ClearStereoAction(params()).standardize1(wavy);
        assertEquals(MolBond.STEREO1_WAVY, wedge(wavy.getBond(1)));
        new ClearStereoAction(params("singleupordownbond", "true")).standardize1(wavy);
        assertEquals(0, wedge(wavy.getBond(1)));
    }

    @Test
    void convertDoubleBondsChangesOnlyStereoBondsWithoutStereo() throws IOException {
        // double bonds 1 (unknown stereo), 3 (C=C), 7 (two methyls on one end) and 10 (trans)
        Molecule mol = MolImporter.importMol("CC=CC.C=CC.CC(C)=CC.C/C=C/C");
        assertTrue(new ConvertDoubleBondsAction(params()).standardize1(mol).isModified());
        assertTrue(crossed(mol.getBond(1)));
        assertFalse(crossed(mol.getBond(3)) || crossed(mol.getBond(7)) || crossed(mol.getBond(10)));

        new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol);
        assertFalse(crossed(mol.getBond(1)));
        assertEquals(MolBond.STEREO1_WAVY, wedge(mol.getBond(0)));
        assertEquals(mol.getAtom(1), mol.getBond(0).getAtom1());
        for (int i = 2; i < mol.getBondCount(); i++) {
            assertEquals(0, wedge(mol.getBond(i)));
        }
        assertEquals("CC=CC.C=CC.CC(C)=CC.C/C=C/C", smiles(mol));
        assertFalse(new ConvertDoubleBondsAction(params("type", "wiggly")).standardize1(mol).isModified());

        new ConvertDoubleBondsAction(params()).standardize1(mol);
        assertTrue(crossed(mol.getBond(1)));
        assertEquals(0, wedge(mol.getBond(0)));
    }

    @Test
    void convertToEnhancedStereoGroupsCentresWithoutAGroup() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        new ConvertToEnhancedStereoAction(params()).standardize1(mol);
        assertEquals(MolAtom.STGRP_AND, mol.getAtom(1).getStereoGroupType());
        assertEquals(1, mol.getAtom(1).getStereoGroupNumber());

        mol = MolImporter.importMol(MOL);
        new ConvertToEnhancedStereoAction(params("type", "OR")).standardize1(mol);
        assertTrue(MolExporter.exportToFormat(mol, "cxsmiles").startsWith("C[C@@H](O)/C=C/C |o1:1,"));

        String[][] absolute = {{MOL, "absolute", "true"}, {MOL.replace("  6  5  0  0  0", "  6  5  0  0  1"), "type", "OR"}};
        for (String[] c : absolute) {
            mol = MolImporter.importMol(c[0]);
            new ConvertToEnhancedStereoAction(params(c[1], c[2])).standardize1(mol);
            assertEquals(MolAtom.STGRP_ABS, mol.getAtom(1).getStereoGroupType(), c[1]);
        }

        mol = MolImporter.importMol("C[C@H](O)[C@H](N)CC |o1:1,&1:3|");
        assertFalse(new ConvertToEnhancedStereoAction(params()).standardize1(mol).isModified());
    }

    @Test
    void absoluteStereoFlagIsSetAndRemoved() throws IOException {
        Molecule mol = MolImporter.importMol("C[C@H](O)CC |&1:1|");
        assertFalse(mol.isAbsStereo());
        assertTrue(new SetAbsoluteStereoAction(params()).standardize1(mol).isModified());
        assertEquals("C[C@H](O)CC", MolExporter.exportToFormat(mol, "cxsmiles"));
        assertFalse(new SetAbsoluteStereoAction(params()).standardize1(mol).isModified());
        assertTrue(new RemoveAbsoluteStereoAction(params()).standardize1(mol).isModified());
        assertEquals("C[C@H](O)CC |r|", MolExporter.exportToFormat(mol, "cxsmiles"));
    }
}
