package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AtomActionsTest {

    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    static String smiles(Molecule mol) throws IOException {
        return MolExporter.exportToFormat(mol, "cxsmiles");
    }

    @Test
    void neutralizeBalancesChargesWithHydrogens() throws IOException {
        NeutralizeAction action = new NeutralizeAction(params());
        String[][] cases = {{"C[O-]", "CO"}, {"C[NH3+]", "CN"}, {"C[NH-]", "CN"}, {"[O-]C(=O)CC[NH3+]", "OC(=O)CCN"},
            {"C[N+](=O)[O-]", "C[N+](=O)[O-]"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(c[0]);
            action.standardize1(mol);
            assertEquals(c[1], smiles(mol), c[0]);
        }
        Molecule salt = MolImporter.importMol("CC(=O)[O-].[Na+]");
        assertNull(action.standardize1(salt));
        assertEquals("CC(=O)[O-].[Na+]", smiles(salt));
    }

    @Test
    void replaceAtomsRefusesValenceErrorsUnlessAllowed() throws IOException {
        Molecule mol = MolImporter.importMol("CC(C)(C)C");
        new ReplaceAtomsAction(params("queryatom", "C", "replaceatom", "N")).standardize1(mol);
        assertEquals("NC(N)(N)N", smiles(mol));
        mol = MolImporter.importMol("CC(C)(C)C");
        new ReplaceAtomsAction(params("queryatom", "C", "replaceatom", "N", "allowvalenceerror", "true")).standardize1(mol);
        assertEquals("N[N](N)(N)N", smiles(mol));
        assertTrue((mol.getAtom(1).getFlags() & MolAtom.VALENCE_ERROR) != 0);
    }

    @Test
    void replaceAtomsMatchesChargeIsotopeAndAnyAtom() throws IOException {
        String[][] cases = {{"[N+]", "[P+]", "C[N+](C)(C)C.CN", "C[P+](C)(C)C.CN"}, {"[13C]", "C", "[13CH3]C", "CC"},
            {"*", "F", "*CC", "FCF"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(c[2]);
            new ReplaceAtomsAction(params("queryatom", c[0], "replaceatom", c[1])).standardize1(mol);
            assertEquals(c[3], smiles(mol), c[0]);
        }
        assertThrows(IllegalArgumentException.class, () -> new ReplaceAtomsAction(params("queryatom", "CC")));
    }

    @Test
    void hydrogenIsotopesGetTheirSymbols() throws IOException {
        Molecule mol = MolImporter.importMol("[2H]C([3H])Cl");
        assertTrue(new SetHydrogenIsotopeSymbolAction(params()).standardize1(mol).isModified());
        String mdl = MolExporter.exportToFormat(mol, "mol");
        assertTrue(mdl.contains(" D   0") && mdl.contains(" T   0") && !mdl.contains("M  ISO"), mdl);
        assertEquals("[2H]C([3H])Cl", MolExporter.exportToFormat(MolImporter.importMol(mdl), "smiles"));
        new SetHydrogenIsotopeSymbolAction(params("type", "2H3H")).standardize1(mol);
        mdl = MolExporter.exportToFormat(mol, "mol");
        assertTrue(mdl.contains("M  ISO  1   1   2") && mdl.contains("M  ISO  1   3   3") && !mdl.contains(" D   0"), mdl);
    }

    @Test
    void expandRepeatsComponentsByTheirStoichiometryData() throws IOException {
        Molecule mol = MolImporter.importMol("[O-]S(=O)(=O)[O-].[Al+3] |SgD:0:Stoichiometry:1.5|");
        Changes changes = new ExpandAction(params()).standardize1(mol);
        assertEquals("[O-]S(=O)(=O)[O-].[Al+3].[O-]S(=O)(=O)[O-].[O-]S(=O)(=O)[O-].[Al+3]", smiles(mol));
        assertEquals(0, mol.getSgroupCount());
        assertEquals(11, changes.getAddedAtoms().size());
        mol = MolImporter.importMol("CCO.[Na+] |SgD:3:Ratio:1/2|");
        new ExpandAction(params("stoichiometry", "Ratio")).standardize1(mol);
        assertEquals("CCO.[Na+].CCO", smiles(mol));
        Molecule bad = MolImporter.importMol("CCO |SgD:0:Stoichiometry:two|");
        assertThrows(IllegalArgumentException.class, () -> new ExpandAction(params()).standardize1(bad));
    }

    @Test
    void mapUnmapAndRemoveAtomValues() throws IOException {
        Molecule mol = MolImporter.importMol("CC(*)O |$_AV:v1;;;v2$|");
        new MapAction(params()).standardize1(mol);
        assertEquals("[CH3:1][CH:2](*)[OH:3] |$_AV:v1;;;v2$|", smiles(mol));
        assertTrue(new UnmapAction(params()).standardize1(mol).isModified());
        assertTrue(new RemoveAtomValuesAction(params()).standardize1(mol).isModified());
        assertEquals("CC(*)O", smiles(mol));
        assertFalse(new UnmapAction(params()).standardize1(mol).isModified());
    }

    @Test
    void everyActionIsReadFromItsTokenAndXmlElement() {
        Object[][] actions = {
            {"neutralize", "Neutralize", NeutralizeAction.class}, {"map", "Map", MapAction.class},
            {"unmap", "Unmap", UnmapAction.class}, {"removeatomvalues", "RemoveAtomValues", RemoveAtomValuesAction.class},
            {"removeattacheddata", "RemoveAttachedData", RemoveAttachedDataAction.class},
            {"removeabsolutestereo", "RemoveAbsoluteStereo", RemoveAbsoluteStereoAction.class},
            {"setabsolutestereo", "SetAbsoluteStereo", SetAbsoluteStereoAction.class},
            {"absolutestereo", "AbsoluteStereo", SetAbsoluteStereoAction.class},
            {"clearstereo:doublebond=false", "ClearStereo DoubleBond='false'", ClearStereoAction.class},
            {"convertdoublebonds:type=wiggly", "ConvertDoubleBonds Type='WIGGLY'", ConvertDoubleBondsAction.class},
            {"converttoenhancedstereo:type=or", "ConvertToEnhancedStereo Type='OR'", ConvertToEnhancedStereoAction.class},
            {"sethydrogenisotopesymbol:type=2H3H", "SetHydrogenIsotopeSymbol Type='2H3H'", SetHydrogenIsotopeSymbolAction.class},
            {"replaceatoms:queryatom=O:replaceatom=S", "ReplaceAtoms QueryAtom='O' ReplaceAtom='S'", ReplaceAtomsAction.class},
            {"expand:stoichiometry=Ratio", "Expand Stoichiometry='Ratio'", ExpandAction.class},
            {"removergroupdefinitions", "RemoveRGroupDefinitions", RemoveRGroupDefinitionsAction.class},
            {"removal:method=rgroups", "Removal Method='rgroups'", RemoveRGroupDefinitionsAction.class},
            {"ungroupsgroups:exclude=Ph", "UngroupSgroups Exclude='Ph'", UngroupSgroupsAction.class},
            {"expandsgroups", "ExpandSgroups", ExpandSgroupsAction.class},
            {"sgroups:act=expand", "Sgroups Act='Expand'", ExpandSgroupsAction.class},
            {"contractsgroups", "ContractSgroups", ContractSgroupsAction.class},
            {"sgroups", "Sgroups", ContractSgroupsAction.class}};
        for (Object[] a : actions) {
            StandardizerAction fromString = new StandardizerActionStringReader((String) a[0]).getConfiguration().getActions().get(0);
            String xml = "<StandardizerConfiguration><Actions><" + a[1] + "/></Actions></StandardizerConfiguration>";
            StandardizerAction fromXml = new StandardizerXMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getConfiguration().getActions().get(0);
            assertEquals(a[2], fromString.getClass(), (String) a[0]);
            assertEquals(a[2], fromXml.getClass(), (String) a[1]);
            assertTrue(fromString.isValid() && fromXml.isValid(), (String) a[0]);
        }
        ClearStereoAction clear = (ClearStereoAction) new StandardizerActionStringReader("clearstereo:doublebond=false")
                .getConfiguration().getActions().get(0);
        assertFalse(clear.isDoubleBond());
        ReplaceAtomsAction replace = (ReplaceAtomsAction) new StandardizerXMLReader(new ByteArrayInputStream(
                "<Standardizer><Actions><ReplaceAtoms QueryAtom='O' ReplaceAtom='S'/></Actions></Standardizer>"
                        .getBytes(StandardCharsets.UTF_8))).getConfiguration().getActions().get(0);
        assertEquals(16, replace.getReplaceAtom().getAtno());
        assertEquals("Ph", ((UngroupSgroupsAction) new StandardizerActionStringReader("ungroupsgroups:exclude=Ph")
                .getConfiguration().getActions().get(0)).getExcludeString());
    }
}
