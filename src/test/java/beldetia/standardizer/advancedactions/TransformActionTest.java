/*
 * Tests TransformAction, which rewrites a molecule by a reaction scheme whose atom maps link
 * reactant atoms to product atoms. Each test gets an action in one of four ways: from the
 * factory's preconfigured IDs, from a parameter map, from an action string, or from a reaction set
 * on it directly. It then runs standardize1 on an imported molecule in place and compares unique
 * SMILES, exporting the expected structure the same way so that atom order does not matter.
 */
package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TransformActionTest {

    /**
     * The "smiles:u" export gives a unique SMILES, so two equal structures yield equal strings
     * whatever their atom order; every comparison here relies on that.
     */
    private static String smiles(final Molecule molecule) throws Exception {
        return MolExporter.exportToFormat(molecule, "smiles:u");
    }

    /**
     * Imports the input, rewrites it in place, and exports the changed molecule; the Changes that
     * standardize1 returns are dropped here.
     */
    private static String transform(final TransformAction action, final String input) throws Exception {
        final Molecule molecule = MolImporter.importMol(input);
        action.standardize1(molecule);
        return smiles(molecule);
    }

    /**
     * Each row splits on spaces into factory ID, input SMILES and expected SMILES; for example,
     * TransformNitro must turn CN(=O)=O into C[N+](=O)[O-].
     */
    @ParameterizedTest
    @CsvSource(delimiter = ' ', value = {
        "TransformNitroso C[NH2+][O-] CN=O",
        "TransformNitro CN(=O)=O C[N+](=O)[O-]",
        "TransformTertiaryNOxide CN(C)(C)=O C[N+](C)(C)[O-]",
        "TransformAromaticNOxide O=n1ccccc1 [O-][n+]1ccccc1",
        "TransformNitroneNitronate CC=N(C)=O CC=[N+](C)[O-]",
        "TransformIminium C[CH+]N(C)C CC=[N+](C)C",
        "TransformNitrilium C[C+]=NC CC#[N+]C",
        "TransformDiazonium CN=[NH2+] C[N+]#N",
        "TransformDiazo [CH2-][N+]#N C=[N+]=[N-]",
        "TransformAzide C[N-][N+]#N CN=[N+]=[N-]",
        "TransformIsocyanate C[NH2+][C-]=O CN=C=O",
        "TransformSulfon C[S+](C)[O-] CS(C)=O",
        "TransformSulfine CC(C)=[S+][O-] CC(C)=S=O",
        "TransformSulfoniumYlide C[S-](C)[CH2+] CS(C)=C",
        "TransformSulfoxide C[S+](C)([O-])=O CS(C)(=O)=O",
        "TransformSulfoxoniumYlide C[S+](C)([O-])=C CS(C)(=C)=O",
        "TransformPhosphonic C[P+](OC)(OC)[O-] CP(OC)(OC)=O",
        "TransformPhosphoniumYlide C[P-](C)(C)[CH2+] CP(C)(C)=C",
        "TransformSelenite CO[Se+](OC)[O-] CO[Se](OC)=O",
        "TransformSilicate CO[Si+](OC)[O-] CO[Si](OC)=O"
    })
    void preconfiguredTransformConvertsItsGroup(final String id, final String input, final String expected) throws Exception {
        // An empty map passes no parameters. Because isValid is asserted first, a factory that
        // returned an invalid action fails with the ID as message rather than with a
        // ClassCastException at the cast below.
        final StandardizerAction action = new StandardizerActionFactory().getStandardizerAction(id,
                Collections.<String, String>emptyMap());
        assertTrue(action.isValid(), id);
        assertEquals(smiles(MolImporter.importMol(expected)), transform((TransformAction) action, input), id);
    }

    @Test
    void transformKeepsThePersistingAtomsAndReportsTheChanges() throws Exception {
        // Maps 1 and 2 appear on both sides, so the matched atoms persist as the same objects and
        // only the element of atom 2 changes.
        final TransformAction action = new TransformAction(Map.of("structure", "[C:1][O:2]>>[C:1][N:2]"));
        // In OCC(=O)O atom 0 is the hydroxy O and atom 1 the CH2 carbon; the carboxyl OH is also
        // singly bonded to C, so it becomes N too.
        final Molecule molecule = MolImporter.importMol("OCC(=O)O");
        final MolAtom carbon = molecule.getAtom(1);
        final MolAtom hydroxyO = molecule.getAtom(0);
        final Changes changes = action.standardize1(molecule);
        // every C-O single bond matched, the carbonyl (double bond) not
        assertEquals(smiles(MolImporter.importMol("NCC(=O)N")), smiles(molecule));
        assertSame(carbon, molecule.getAtom(1));
        assertSame(hydroxyO, molecule.getAtom(0));
        // The hydroxy O changes element and is reported as modified; the carbon keeps its element
        // and its single bond to that atom, and is not reported.
        assertTrue(changes.getModifiedAtoms().contains(hydroxyO));
        assertFalse(changes.getModifiedAtoms().contains(carbon));
    }

    @Test
    void aProductAtomThatTheMoleculeLacksIsAdded() throws Exception {
        // The product's unmapped C has no reactant counterpart, so a new methyl is bonded to
        // mapped N 2, turning aniline into N-methylaniline.
        assertEquals(smiles(MolImporter.importMol("CNc1ccccc1")), transform(
                new TransformAction(Map.of("structure", "[c:1][NH2:2]>>[c:1][N:2]C")), "Nc1ccccc1"));
    }

    @Test
    void actionStringTokenIsReadAsTransformUnlessItDoesNotParse() throws Exception {
        // The ".." separates tokens. A token that parses as a reaction becomes a TransformAction,
        // while "notaTransform" and the plain molecule "CCO" each become an
        // InvalidStandardizerAction, so there are still three actions in token order.
        final List<StandardizerAction> actions = new StandardizerActionStringReader(
                "[O-:2][N+:1]=O>>[O:2]=[N:1]=O..notaTransform..CCO").getConfiguration().getActions();
        assertEquals(3, actions.size());
        final TransformAction transform = assertInstanceOf(TransformAction.class, actions.get(0));
        // This string scheme turns the charge-separated nitro into the N(=O)=O form, the reverse
        // of the preconfigured TransformNitro row.
        assertEquals(smiles(MolImporter.importMol("CN(=O)=O")), transform(transform, "C[N+](=O)[O-]"));
        assertInstanceOf(InvalidStandardizerAction.class, actions.get(1));
        assertInstanceOf(InvalidStandardizerAction.class, actions.get(2));
    }

    @Test
    void exactMatchesOnlyUnchargedAtomsWhereTheSchemeGivesNoCharge() throws Exception {
        final String scheme = "[C:1][N:2]>>[C:1][O:2]";
        // With the default exact matching, the scheme's uncharged N does not match [NH3+], so only
        // methylamine becomes methanol; with exact set to false, both become methanol.
        assertEquals(smiles(MolImporter.importMol("C[NH3+].CO")), transform(
                new TransformAction(Map.of("structure", scheme)), "C[NH3+].CN"));
        assertEquals(smiles(MolImporter.importMol("CO.CO")), transform(
                new TransformAction(Map.of("structure", scheme, "exact", "false")), "C[NH3+].CN"));
        // an H atom of the scheme is an H atom; matches do not overlap: one of the two H atoms goes
        assertEquals(smiles(MolImporter.importMol("[H]NC")), transform(
                new TransformAction(Map.of("structure", "[N:1][H:2]>>[N:1]")), "[H]N([H])C"));
    }

    @Test
    void wholeFragmentSearchNeedsTheSchemeToCoverAComponent() throws Exception {
        // Under type:ffrag the two-atom scheme must cover a whole component: it covers CO but not
        // CCO, so only methanol changes. After switching to type:sub, ethanol's C-O matches too.
        final TransformAction action = new TransformAction(Map.of("structure", "[C:1][O:2]>>[C:1][N:2]",
                "searchoptions", "type:ffrag"));
        assertEquals(smiles(MolImporter.importMol("CN.CCO")), transform(action, "CO.CCO"));
        action.setSearchOptions("type:sub exactBondMatching:y");
        assertEquals(smiles(MolImporter.importMol("CN.CCN")), transform(action, "CO.CCO"));
    }

    @Test
    void searchOptionsOfTheEditorSelectTheMatches() throws Exception {
        // With exact off, exactQueryAtomMatching decides the ethoxide: y keeps its charged O from
        // matching the uncharged query O, while n lets it match and yields CCN.
        final TransformAction action = new TransformAction(Map.of("structure", "[C:1][O:2]>>[C:1][N:2]", "exact", "false"));
        action.setSearchOptions("exactQueryAtomMatching:y");
        assertEquals(smiles(MolImporter.importMol("CC[O-].CN")), transform(action, "CC[O-].CO"));
        action.setSearchOptions("exactQueryAtomMatching:n");
        assertEquals(smiles(MolImporter.importMol("CCN.CN")), transform(action, "CC[O-].CO"));
        // an unspecified bond of the scheme is single: exact, it does not match the aromatic bonds of furan
        final TransformAction bonds = new TransformAction(Map.of("structure", "[#6:1][#8:2]>>[#6:1][#7:2]",
                "searchoptions", "exactBondMatching:y"));
        assertEquals(smiles(MolImporter.importMol("c1ccoc1.CN")), transform(bonds, "c1ccoc1.CO"));
        // With undefinedRAtom:u the scheme's * matches only the input's * atom, so methanol stays;
        // with g it also matches the carbon.
        final TransformAction any = new TransformAction(Map.of("structure", "[*:1][O:2]>>[*:1][N:2]",
                "searchoptions", "undefinedRAtom:u"));
        assertEquals(smiles(MolImporter.importMol("CO.*N")), transform(any, "CO.*O"));
        any.setSearchOptions("undefinedRAtom:g");
        assertEquals(smiles(MolImporter.importMol("CN.*N")), transform(any, "CO.*O"));
    }

    @Test
    void aReactionSetByTheEditorAppliesAsDrawn() throws Exception {
        // The empty map gives no scheme; the reaction comes from RxnMolecule.getReaction on the
        // imported reaction and is set afterwards, and ethanol's C-O is rewritten as expected.
        final TransformAction action = new TransformAction(Map.of());
        action.setTransform(RxnMolecule.getReaction(MolImporter.importMol("[CH3:1][OH:2]>>[CH3:1][NH2:2]")));
        assertEquals(smiles(MolImporter.importMol("CCN")), transform(action, "CCO"));
    }
}
