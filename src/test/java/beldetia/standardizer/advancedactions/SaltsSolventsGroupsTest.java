/*
 * Tests the strip salts, remove solvents and create group actions. The actions are built from XML
 * configuration fragments, either with custom definitions or with the built-in dictionaries.
 * Inputs are SMILES, and results are compared as unique SMILES or, for groups, as an abbreviation
 * and atom count per S-group. The helpers also check the modified flag and that grouping keeps
 * every atom in the graph.
 */
package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SaltsSolventsGroupsTest {

    private static StandardizerAction action(String element) {
        // The element is wrapped in a configuration root, and only the first action read is
        // returned.
        String xml = "<StandardizerConfiguration><Actions>" + element + "</Actions></StandardizerConfiguration>";
        return new StandardizerXMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getConfiguration().getActions().get(0);
    }

    private static String unique(Molecule mol) throws Exception {
        return MolExporter.exportToFormat(mol, "smiles:u");
    }

    /** Runs the action on the SMILES and checks the result (by unique SMILES); returns the changes. */
    private static Changes check(StandardizerAction action, String input, String expected) throws Exception {
        Molecule mol = MolImporter.importMol(input);
        Changes changes;
        // standardize1 is called on the concrete class, so only these two action types are
        // dispatched.
        if (action instanceof StripSaltsAction) {
            changes = ((StripSaltsAction) action).standardize1(mol);
        } else {
            changes = ((RemoveSolventsAction) action).standardize1(mol);
        }
        // Both sides go through import and unique SMILES, so the expected string may be written in
        // any spelling.
        assertEquals(unique(MolImporter.importMol(expected)), unique(mol), input);
        // The modified flag must be set exactly when the strings differ, so an unchanged case has
        // to repeat the input verbatim.
        assertEquals(!input.equals(expected), changes.isModified(), input);
        return changes;
    }

    /** Runs the create group action on the SMILES; returns "abbreviation:atom count" of each S-group. */
    private static List<String> groups(CreateGroupAction action, String input) throws Exception {
        Molecule mol = MolImporter.importMol(input);
        int atoms = mol.getAtomCount();
        action.standardize1(mol);
        // Grouping only adds S-groups; the atom count before and after must match.
        assertEquals(atoms, mol.getAtomCount(), "the atoms stay in the graph");
        List<String> result = new ArrayList<String>();
        for (Sgroup sgroup : mol.getSgroupArray()) {
            // Each S-group found must be a superatom left contracted, and the list follows the
            // molecule's S-group order.
            assertFalse(((SuperatomSgroup) sgroup).isExpanded());
            result.add(sgroup.getSubscript() + ":" + sgroup.getAtomCount());
        }
        return result;
    }

    @Test
    void stripSaltsWithCustomDefinitionsFromXml() throws Exception {
        StripSaltsAction action = (StripSaltsAction) action("<StripSalts ID=\"s\">"
                + "<SaltDefinition ID=\"sodium\">[Na+]</SaltDefinition>"
                + "<SaltDefinition ID=\"halide\">[F,Cl,Br,I;-]</SaltDefinition>"
                + "<SaltDefinition ID=\"potassium\">[#19&amp;+]</SaltDefinition></StripSalts>");
        Molecule mol = MolImporter.importMol("CC(=O)[O-].[Na+]");
        // In CC(=O)[O-].[Na+], atoms 0 to 3 are the acetate and atom 4 is the sodium.
        MolAtom sodium = mol.getAtom(4);
        Changes changes = action.standardize1(mol);
        assertEquals("CC(=O)[O-]", unique(mol));
        assertEquals(1, changes.getRemovedAtoms().size());
        assertSame(sodium, changes.getRemovedAtoms().get(0));
        // oldToNew gives -1 for a removed atom's old index.
        assertEquals(-1, changes.oldToNew()[4]);

        // Potassium matches its definition, but caesium matches no definition, so it stays.
        check(action, "CC(=O)[O-].[K+].[Cs+]", "CC(=O)[O-].[Cs+]");
        // a charge in a definition is matched: [Na+] takes no neutral sodium, the halide SMARTS no neutral acid
        check(action, "[Na].CCCl.Cl", "[Na].CCCl.Cl");
        // a definition is SMARTS unless its format says otherwise
        check(action("<StripSalts ID=\"s\"><SaltDefinition ID=\"chloride\">Cl</SaltDefinition></StripSalts>"),
                "C[NH3+].[Cl-]", "C[NH3+]");
        // Read as SMILES, the definition no longer matches the chloride ion, so the input stays
        // unchanged.
        check(action("<StripSalts ID=\"s\"><SaltDefinition ID=\"hcl\" format=\"smiles\">Cl</SaltDefinition></StripSalts>"),
                "C[NH3+].[Cl-]", "C[NH3+].[Cl-]");
    }

    @Test
    void stripSaltsWithDefaultDictionary() throws Exception {
        StripSaltsAction action = (StripSaltsAction) action("<StripSalts ID=\"s\"/>");
        check(action, "CC(=O)Oc1ccccc1C(=O)[O-].[Na+]", "CC(=O)Oc1ccccc1C(=O)[O-]");
        // The default dictionary removes both hydrogen chloride components and leaves the
        // stereocentre untouched.
        check(action, "CN1CCC[C@H]1c1cccnc1.Cl.Cl", "CN1CCC[C@H]1c1cccnc1");

        // a custom salt replaces the defaults until they are asked for again
        action.addSalt("methylamine", MolImporter.importMol("CN"));
        check(action, "CN.[Na+].CCCC", "[Na+].CCCC");
        // With the defaults back, sodium is removed together with the custom salt.
        action.setUseDefaultSalts(true);
        check(action, "CN.[Na+].CCCC", "CCCC");
    }

    @Test
    void dontRemoveLastComponentKeepsTheHeaviestSalt() throws Exception {
        StripSaltsAction keep = (StripSaltsAction) action("<StripSalts ID=\"s\" DontRemoveLastComponent=\"true\"/>");
        // Both components are salts, and the heavier trifluoroacetic acid is the one kept.
        check(keep, "[Na+].OC(=O)C(F)(F)F", "OC(=O)C(F)(F)F");
        // A non-salt component remains, so both salts go even with the flag set.
        check(keep, "CCN.[Na+].[Cl-]", "CCN");

        StripSaltsAction all = (StripSaltsAction) action("<StripSalts ID=\"s\"/>");
        Molecule mol = MolImporter.importMol("[Na+].OC(=O)C(F)(F)F");
        // Without the flag, every component goes: 1 sodium plus 7 heavy atoms of the acid makes 8
        // removed atoms, leaving an empty molecule.
        assertEquals(8, all.standardize1(mol).getRemovedAtoms().size());
        assertTrue(mol.isEmpty());
    }

    @Test
    void removeSolventsWithCustomDefinitionsFromXml() throws Exception {
        RemoveSolventsAction action = (RemoveSolventsAction) action("<RemoveSolvents ID=\"r\">"
                + "<SolventDefinition ID=\"water\">O</SolventDefinition>"
                + "<SolventDefinition ID=\"alcohol\">[CX4][OH]</SolventDefinition></RemoveSolvents>");
        check(action, "OC(=O)c1ccccc1.O.O", "OC(=O)c1ccccc1");
        // Methanol matches the alcohol definition as a whole component and is removed.
        check(action, "CCCCN.CO", "CCCCN");
        // the SMARTS covers only two-atom components; acetone is no custom solvent
        check(action, "CCCCN.CCO.CC(C)=O", "CCCCN.CCO.CC(C)=O");
    }

    @Test
    void removeSolventsWithDefaultDictionary() throws Exception {
        RemoveSolventsAction action = (RemoveSolventsAction) action("<RemoveSolvents ID=\"r\"/>");
        // Benzene, chloroform and dimethylformamide come from the defaults; ethanolamine is no
        // solvent and stays.
        check(action, "C1=CC=CC=C1.ClC(Cl)Cl.CN(C)C=O.OCCN", "OCCN");
    }

    @Test
    void createGroupWithCustomDefinitionsFromXml() throws Exception {
        CreateGroupAction action = (CreateGroupAction) action("<CreateGroup ID=\"g\">"
                + "<GroupDefinition abbr=\"CF3\"/>"
                + "<GroupDefinition abbr=\"OPr\">*OCCC</GroupDefinition>"
                + "<GroupDefinition abbr=\"Xyz\"/></CreateGroup>");
        // CF3 has no SMILES of its own yet gives a 4-atom group, one carbon and three fluorines;
        // Xyz, with no structure, gives none.
        assertEquals(List.of("CF3:4", "OPr:4"), groups(action, "FC(F)(F)c1ccc(OCCC)cc1"));
        // attached at another atom, or without an attachment (propanol), it is no group
        assertEquals(List.of(), groups(action, "CC(C)Oc1ccccc1.CCCO"));
        // Both propoxy groups on one carbon become separate groups.
        assertEquals(List.of("OPr:4", "OPr:4"), groups(action, "CCCOC(OCCC)C"));
    }

    @Test
    void createGroupWithDefaultGroups() throws Exception {
        CreateGroupAction action = (CreateGroupAction) action("<CreateGroup ID=\"g\"/>");
        // Each group has 3 atoms: C and two O for the acid, N and two O for the nitro.
        assertEquals(List.of("COOH:3", "NO2:3"), groups(action, "OC(=O)c1ccc(cc1)[N+](=O)[O-]"));
        // The benzyl group takes the CH2 and six ring carbons, so it has 7 atoms.
        assertEquals(List.of("Bn:7"), groups(action, "OCc1ccccc1"));
        // whatever the atom order: the ring atom with the attachment comes last here
        assertEquals(List.of("Ph:6"), groups(action, "c1ccc(cc1)N"));
        // a molecule with no group, and one whose groups are already there
        assertEquals(List.of(), groups(action, "C1CCNCC1"));
        Molecule mol = MolImporter.importMol("OC(=O)c1ccccc1");
        action.standardize1(mol);
        // A second run finds nothing new: it reports no change and keeps the two S-groups from the
        // first run.
        assertFalse(action.standardize1(mol).isModified());
        assertEquals(2, mol.getSgroupArray().length);
    }
}
