/*
 * Tests the S-group actions on acetic acid in MOL form, with the superatoms Me and COOH nested in
 * the superatom Grp and a separate data group. Each test imports the molecule, runs an action
 * through standardize1, and compares the S-groups written as a short text, which shows name,
 * expanded state and parent in one string. A separate RGfile checks that removing R-group
 * definitions keeps the root structure and its R atom.
 */
package beldetia.standardizer.actions;

import static beldetia.standardizer.actions.AtomActionsTest.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SgroupActionsTest {

    /** Acetic acid: superatoms Me and COOH (expanded) inside the superatom Grp, data pKa on the OH. */
    private static final String MOL = """
              4  3  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0
                1.2990    0.7500    0.0000 C   0
                1.2990    2.2500    0.0000 O   0
                2.5981    0.0000    0.0000 O   0
              1  2  1  0
              2  3  2  0
              2  4  1  0
            M  STY  4   1 SUP   2 SUP   3 DAT   4 SUP
            M  SAL   1  1   1
            M  SBL   1  1   1
            M  SMT   1 Me
            M  SAL   2  3   2   3   4
            M  SBL   2  1   1
            M  SMT   2 COOH
            M  SAL   3  1   4
            M  SDT   3 pKa
            M  SED   3 4.8
            M  SAL   4  4   1   2   3   4
            M  SMT   4 Grp
            M  SPL  2   1   4   2   4
            M  SDS EXP  1   2
            M  END
            """;

    /** The S-groups: name (data: field name), + expanded or - contracted, parent after '<'. */
    private static String sgroups(Molecule mol) {
        // The unchanged molecule gives "Me-<Grp COOH+<Grp data Grp-": only COOH is expanded, and
        // the data group has no parent.
        StringBuilder text = new StringBuilder();
        for (Sgroup s : mol.getSgroupArray()) {
            text.append(s.getSubscript() == null ? "data" : s.getSubscript())
                .append(s instanceof Expandable ? ((Expandable) s).isExpanded() ? "+" : "-" : "")
                .append(s.getParentSgroup() == null ? " " : "<" + s.getParentSgroup().getSubscript() + " ");
        }
        // Every token ends with a space, so trim drops the last one.
        return text.toString().trim();
    }

    @Test
    void ungroupSgroupsKeepsExcludedGroupsAndRemoveAttachedDataOnlyData() throws IOException {
        // Each row holds the exclude value, null for none, and the expected S-groups; each case
        // starts from a fresh import. With no exclusion only the data group is left; excluding Grp
        // removes Me and COOH; excluding COOH keeps it, without a parent, since Grp is gone.
        String[][] cases = {{null, "data"}, {"Grp", "data Grp-"}, {"COOH", "COOH+ data"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(MOL);
            assertTrue(new UngroupSgroupsAction(c[0] == null ? params() : params("exclude", c[0])).standardize1(mol).isModified());
            assertEquals(c[1], sgroups(mol), c[0]);
        }
        Molecule mol = MolImporter.importMol(MOL);
        assertTrue(new RemoveAttachedDataAction(params()).standardize1(mol).isModified());
        // Only the data group is removed; the superatoms and their nesting stay.
        assertEquals("Me-<Grp COOH+<Grp Grp-", sgroups(mol));
    }

    @Test
    void expandAndContractSgroupsButTheExcludedOnes() throws IOException {
        Molecule mol = MolImporter.importMol(MOL);
        // Excluding Grp leaves it contracted while Me is expanded.
        new ExpandSgroupsAction(params("exclude", "Grp")).standardize1(mol);
        assertEquals("Me+<Grp COOH+<Grp data Grp-", sgroups(mol));
        // Several exclusions are separated by commas, so only COOH is contracted.
        new ContractSgroupsAction(params("exclude", "Me,Grp")).standardize1(mol);
        assertEquals("Me+<Grp COOH-<Grp data Grp-", sgroups(mol));
        new ExpandSgroupsAction(params()).standardize1(mol);
        assertEquals("Me+<Grp COOH+<Grp data Grp+", sgroups(mol));
        // With everything already expanded, expanding again reports no modification.
        assertFalse(new ExpandSgroupsAction(params()).standardize1(mol).isModified());
    }

    @Test
    void removeRGroupDefinitionsKeepsTheRoot() throws IOException {
        // The root is a carbon bonded to an R atom, and R-group 1 is defined as a single oxygen.
        RgMolecule mol = (RgMolecule) MolImporter.importMol("""
                $MDL  REV  1
                $MOL
                $HDR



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
                M  END
                $END CTAB
                $END RGP
                $END MOL
                """);
        assertTrue(new RemoveRGroupDefinitionsAction(params()).standardize1(mol).isModified());
        assertEquals(0, mol.getRgroupCount());
        // The definitions are gone, and the R atom at index 1 of the root is left with the alias
        // "R1".
        assertEquals("R1", mol.getRoot().getAtom(1).getAliasstr());
    }
}
