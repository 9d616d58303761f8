package beldetia.standardizer.actions;

import static beldetia.standardizer.actions.AtomActionsTest.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.Expandable;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SgroupActionsTest {

    /** 3,3,3-trifluoropropanoic acid: superatoms COOH and CF3 (expanded) in the superatom Grp, data pKa on an O. */
    private static final String MOL = """
              8  7  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0
                1.2990    0.7500    0.0000 C   0
                1.2990    2.2500    0.0000 O   0
                2.5981    0.0000    0.0000 O   0
               -1.2990    0.7500    0.0000 C   0
               -1.2990    2.2500    0.0000 F   0
               -2.5981    0.0000    0.0000 F   0
               -0.5000    1.5000    0.0000 F   0
              1  2  1  0
              2  3  2  0
              2  4  1  0
              1  5  1  0
              5  6  1  0
              5  7  1  0
              5  8  1  0
            M  STY  4   1 SUP   2 SUP   3 DAT   4 SUP
            M  SAL   1  3   2   3   4
            M  SMT   1 COOH
            M  SAL   2  4   5   6   7   8
            M  SMT   2 CF3
            M  SAL   3  1   4
            M  SDT   3 pKa
            M  SED   3 4.2
            M  SAL   4  8   1   2   3   4   5   6   7   8
            M  SMT   4 Grp
            M  SPL  2   1   4   2   4
            M  SDS EXP  1   2
            M  END
            """;

    /** S-groups as "name state(+ expanded, - contracted) parent", in order. */
    private static String sgroups(Molecule mol) {
        StringBuilder text = new StringBuilder();
        for (Sgroup s : mol.getSgroupArray()) {
            text.append(s instanceof DataSgroup ? ((DataSgroup) s).getFieldName() + "=" + ((DataSgroup) s).getData() : s.getSubscript())
                .append(s instanceof Expandable ? ((Expandable) s).isExpanded() ? "+" : "-" : "")
                .append(s.getParentSgroup() == null ? "" : "<" + s.getParentSgroup().getSubscript()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void sgroupsAreReadAndWrittenWithMolFiles() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        assertEquals("COOH-<Grp CF3+<Grp pKa=4.2 Grp-", sgroups(mol));
        assertEquals(2, mol.getSgroup(3).getChildSgroupCount());
        String mdl = MolExporter.exportToFormat(mol, "mol");
        assertEquals("COOH-<Grp CF3+<Grp pKa=4.2 Grp-", sgroups(MolImporter.importMol(mdl)));
        assertTrue(mdl.contains("M  SBL   1  1   1"), mdl);
    }

    @Test
    void ungroupSgroupsKeepsDataAndExcludedGroups() throws IOException {
        String[][] cases = {{null, "pKa=4.2"}, {"Grp", "pKa=4.2 Grp-"}, {"COOH", "COOH- pKa=4.2"}, {"CF3, Grp", "CF3+<Grp pKa=4.2 Grp-"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(MOL);
            UngroupSgroupsAction action = new UngroupSgroupsAction(c[0] == null ? params() : params("exclude", c[0]));
            assertTrue(action.standardize1(mol).isModified());
            assertEquals(c[1], sgroups(mol), c[0]);
            assertEquals(8, mol.getAtomCount());
        }
    }

    @Test
    void expandAndContractSgroupsButTheExcludedOnes() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        new ExpandSgroupsAction(params("exclude", "Grp")).standardize1(mol);
        assertEquals("COOH+<Grp CF3+<Grp pKa=4.2 Grp-", sgroups(mol));
        new ContractSgroupsAction(params("exclude", "COOH,Grp")).standardize1(mol);
        assertEquals("COOH+<Grp CF3-<Grp pKa=4.2 Grp-", sgroups(mol));
        new ContractSgroupsAction(params()).standardize1(mol);
        assertEquals("COOH-<Grp CF3-<Grp pKa=4.2 Grp-", sgroups(mol));
        assertFalse(new ContractSgroupsAction(params()).standardize1(mol).isModified());
        mol.expandSgroups();
        assertEquals("COOH+<Grp CF3+<Grp pKa=4.2 Grp+", sgroups(mol));
    }

    @Test
    void removeAttachedDataRemovesOnlyDataSgroups() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        assertTrue(new RemoveAttachedDataAction(params()).standardize1(mol).isModified());
        assertEquals("COOH-<Grp CF3+<Grp Grp-", sgroups(mol));
        assertFalse(new RemoveAttachedDataAction(params()).standardize1(mol).isModified());
    }

    @Test
    void removeRGroupDefinitionsKeepsTheRoot() throws IOException {
        String rgfile = """
                $MDL  REV  1
                $MOL
                $HDR
                R-group query


                $END HDR
                $CTAB
                  2  1  0  0  0  0  0  0  0  0999 V2000
                    0.0000    0.0000    0.0000 C   0
                    1.0000    0.0000    0.0000 R#  0
                  1  2  1  0
                M  RGP  1   2   1
                M  END
                $END CTAB
                $RGP
                  1
                $CTAB
                  1  0  0  0  0  0  0  0  0  0999 V2000
                    0.0000    0.0000    0.0000 O   0
                M  APO  1   1   1
                M  END
                $END CTAB
                $CTAB
                  1  0  0  0  0  0  0  0  0  0999 V2000
                    0.0000    0.0000    0.0000 N   0
                M  APO  1   1   1
                M  END
                $END CTAB
                $END RGP
                $END MOL
                """;
        RgMolecule mol = (RgMolecule) MolImporter.importMol(rgfile);
        assertEquals(1, mol.getRgroupCount());
        assertEquals(2, mol.getRgroupMemberCount(0));
        assertTrue(new RemoveRGroupDefinitionsAction(params()).standardize1(mol).isModified());
        assertEquals(0, mol.getRgroupCount());
        assertEquals("C*", MolExporter.exportToFormat(mol, "smiles"));
        assertEquals("R1", mol.getRoot().getAtom(1).getAliasstr());
        assertFalse(new RemoveRGroupDefinitionsAction(params()).standardize1(mol).isModified());
    }
}
