/*
 * Exercises atom-level actions by constructing each action with a parameter map and calling
 * standardize1 directly on an imported molecule, then comparing the CXSMILES or MOL export. Each
 * action's Changes result is checked where it matters: whether anything was modified and how many
 * atoms were added. The helpers params and smiles are also imported statically by the other action
 * test classes. The last test makes sure that every listed action is built as the same class by
 * the action string reader and by the XML reader, and that both instances are valid.
 */
package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AtomActionsTest {

    /**
     * Reads its arguments as alternating key and value, so params("type", "OR") gives {type=OR}
     * and params() gives an empty map, meaning the action's defaults. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    static String smiles(Molecule mol) throws IOException {
        // CXSMILES is used so that atom values and other extended data show up after the "|" and
        // can be compared.
        return MolExporter.exportToFormat(mol, "cxsmiles");
    }

    @Test
    void neutralizeBalancesChargesWithHydrogens() throws IOException {
        // A single action instance is used for all cases.
        NeutralizeAction action = new NeutralizeAction(params());
        // Single charged atoms gain or lose hydrogens until they are neutral, while the nitro
        // group and the sodium salt already balance their charges and stay as they are.
        String[][] cases = {{"C[O-]", "CO"}, {"C[NH3+]", "CN"}, {"C[NH-]", "CN"},
            {"C[N+](=O)[O-]", "C[N+](=O)[O-]"}, {"CC(=O)[O-].[Na+]", "CC(=O)[O-].[Na+]"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(c[0]);
            action.standardize1(mol);
            // The input SMILES is passed as the failure message, so a failing case names itself.
            assertEquals(c[1], smiles(mol), c[0]);
        }
    }

    @Test
    void replaceAtomsMatchesElementChargeIsotopeAndKeepsValences() throws IOException {
        // Each row gives the query atom, the replacement, allowvalenceerror, the input and the
        // expected output. With false, the central carbon of neopentane has four bonds, which N
        // cannot take, so only the methyls become N; with true, it is replaced as well and
        // exported as [N]. [N+] matches only the charged N, so the neutral N of CN stays. [13C]
        // matches only that isotope. * matches any atom, so *CC gives FCF: the middle carbon has
        // two bonds and stays C.
        String[][] cases = {{"C", "N", "false", "CC(C)(C)C", "NC(N)(N)N"}, {"C", "N", "true", "CC(C)(C)C", "N[N](N)(N)N"},
            {"[N+]", "[P+]", "false", "C[N+](C)(C)C.CN", "C[P+](C)(C)C.CN"}, {"[13C]", "C", "false", "[13CH3]C", "CC"},
            {"*", "F", "false", "*CC", "FCF"}};
        for (String[] c : cases) {
            Molecule mol = MolImporter.importMol(c[3]);
            new ReplaceAtomsAction(params("queryatom", c[0], "replaceatom", c[1], "allowvalenceerror", c[2])).standardize1(mol);
            assertEquals(c[4], smiles(mol), c[0] + c[2]);
        }
    }

    @Test
    void hydrogenIsotopesGetTheirSymbols() throws IOException {
        // Deuterium and tritium start as isotopes of hydrogen.
        Molecule mol = MolImporter.importMol("[2H]C([3H])Cl");
        assertTrue(new SetHydrogenIsotopeSymbolAction(params()).standardize1(mol).isModified());
        String mdl = MolExporter.exportToFormat(mol, "mol");
        // The default type writes them with the D and T symbols in the atom block and leaves out
        // the M  ISO isotope line.
        assertTrue(mdl.contains(" D   0") && mdl.contains(" T   0") && !mdl.contains("M  ISO"), mdl);
        new SetHydrogenIsotopeSymbolAction(params("type", "ISOTOPE_2H3H")).standardize1(mol);
        mdl = MolExporter.exportToFormat(mol, "mol");
        // ISOTOPE_2H3H turns them back into isotopes, so the isotope line appears and the D symbol
        // is gone.
        assertTrue(mdl.contains("M  ISO  1   1   2") && !mdl.contains(" D   0"), mdl);
    }

    @Test
    void expandBalancesChargesOrFollowsTheCustomOverride() throws IOException {
        // Sulfate is -2 and aluminium +3, so balancing needs three sulfates and two aluminium
        // ions: two sulfates of five atoms each and one Al are added, 11 atoms in all, and the
        // neutral water is not copied.
        Molecule mol = MolImporter.importMol("[O-]S(=O)(=O)[O-].[Al+3].O");
        Changes changes = new ExpandAction(params()).standardize1(mol);
        assertEquals("[O-]S(=O)(=O)[O-].[Al+3].O.[O-]S(=O)(=O)[O-].[O-]S(=O)(=O)[O-].[Al+3]", smiles(mol));
        assertEquals(11, changes.getAddedAtoms().size());
        mol = MolImporter.importMol("CCO.[Na+]");
        // 2:1 gives two of the first fragment and one of the second.
        new ExpandAction(params("stoichiometry", "2:1")).standardize1(mol);
        assertEquals("CCO.[Na+].CCO", smiles(mol));
        Molecule bad = MolImporter.importMol("CCO");
        // A ratio that is not numeric throws IllegalArgumentException; the constructor is inside
        // the lambda as well, so either step may throw it.
        assertThrows(IllegalArgumentException.class, () -> new ExpandAction(params("stoichiometry", "two")).standardize1(bad));
    }

    @Test
    void mapUnmapAndRemoveAtomValues() throws IOException {
        // The atom order is C, C, *, O; the atom values v1 and v2 sit on the first carbon and on
        // the O.
        Molecule mol = MolImporter.importMol("CC(*)O |$_AV:v1;;;v2$|");
        new MapAction(params()).standardize1(mol);
        // Map numbers the three real atoms 1 to 3 and skips the * atom; the atom values survive
        // mapping.
        assertEquals("[CH3:1][CH:2](*)[OH:3] |$_AV:v1;;;v2$|", smiles(mol));
        assertTrue(new UnmapAction(params()).standardize1(mol).isModified());
        assertTrue(new RemoveAtomValuesAction(params()).standardize1(mol).isModified());
        // After both removals neither map numbers nor atom values are left.
        assertEquals("CC(*)O", smiles(mol));
    }

    @Test
    void everyActionIsReadFromItsTokenAndXmlElement() throws ClassNotFoundException {
        // action string | XML element | class (when not the element's name + "Action")
        String[] actions = {"neutralize|Neutralize", "map|Map", "unmap|Unmap", "removeatomvalues|RemoveAtomValues",
            "removeattacheddata|RemoveAttachedData", "removeabsolutestereo|RemoveAbsoluteStereo", "setabsolutestereo|SetAbsoluteStereo",
            "absolutestereo|AbsoluteStereo|SetAbsoluteStereo", "clearstereo|ClearStereo", "convertdoublebonds|ConvertDoubleBonds",
            "converttoenhancedstereo:type=or|ConvertToEnhancedStereo Type='OR'", "sethydrogenisotopesymbol|SetHydrogenIsotopeSymbol",
            "replaceatoms:queryatom=O:replaceatom=S|ReplaceAtoms QueryAtom='O' ReplaceAtom='S'", "expand|Expand",
            "removergroupdefinitions|RemoveRGroupDefinitions", "removal:method=rgroups|Removal Method='rgroups'|RemoveRGroupDefinitions",
            "ungroupsgroups:exclude=Ph|UngroupSgroups Exclude='Ph'",
            "expandsgroups|ExpandSgroups", "sgroups:act=expand|Sgroups Act='Expand'|ExpandSgroups", "contractsgroups|ContractSgroups",
            "sgroups|Sgroups|ContractSgroups"};
        // Each entry holds the action string, the XML element with its attributes, and, where the
        // class name is not the element name plus "Action", that class name.
        for (String entry : actions) {
            String[] a = entry.split("\\|");
            // The class is loaded from this test's package; a missing class fails the test with
            // ClassNotFoundException.
            Class<?> type = Class.forName(getClass().getPackageName() + "." + (a.length > 2 ? a[2] : a[1].split(" ")[0]) + "Action");
            // The element text is inserted as a self-closing tag, which is why attribute values
            // are written in single quotes.
            String xml = "<StandardizerConfiguration><Actions><" + a[1] + "/></Actions></StandardizerConfiguration>";
            StandardizerAction fromXml = new StandardizerXMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getConfiguration().getActions().get(0);
            StandardizerAction fromString = new StandardizerActionStringReader(a[0]).getConfiguration().getActions().get(0);
            assertEquals(type, fromString.getClass(), a[0]);
            assertEquals(type, fromXml.getClass(), a[1]);
            assertTrue(fromString.isValid() && fromXml.isValid(), a[0]);
        }
    }
}
