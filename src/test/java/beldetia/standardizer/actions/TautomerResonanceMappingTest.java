/*
 * Tests the tautomer, resonance and reaction-mapping actions. Each test reads SMILES, runs one
 * action's standardize1 on the molecule in place, and compares either unique SMILES or atom map
 * numbers. The helpers chain import, action and export, so most assertions compare two strings.
 * Reactions are read as RxnMolecule, and their reactant and product atoms are compared by index.
 */
package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.AutoMapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TautomerResonanceMappingTest {

    private static Molecule read(String text) throws Exception {
        return MolImporter.importMol(text);
    }

    private static String smiles(Molecule mol) throws Exception {
        // The "u" option gives unique SMILES, so the same structure gives the same string whatever
        // its input spelling or atom order.
        return MolExporter.exportToFormat(mol, "smiles:u");
    }

    private static String tautomerize(String text) throws Exception {
        Molecule mol = read(text);
        // Each call builds a new action with an empty parameter map, so defaults apply and no
        // state carries over between calls.
        new TautomerizeAction(new HashMap<>()).standardize1(mol);
        return smiles(mol);
    }

    private static String mesomerize(String text) throws Exception {
        Molecule mol = read(text);
        new MesomerizeAction(new HashMap<>()).standardize1(mol);
        return smiles(mol);
    }

    @Test
    void tautomersOfOneMoleculeGiveOneStructure() throws Exception {
        // The hydroxypyridine spelling must come out as the pyridone, and the next line requires
        // the pyridone spelling to give the same string.
        String pyridone = tautomerize("Oc1ccccn1");
        assertEquals("C1=CC(=O)NC=C1", pyridone);
        assertEquals(pyridone, tautomerize("O=c1cccc[nH]1"));
        // ranked by chemistry, not by SMILES spelling: C=O first, then aromatic rings kept
        assertEquals("CC(=O)N", tautomerize("CC(=N)O"));
        // Here the amino form is kept: the ring nitrogen takes no hydrogen, unlike the pyridone
        // case.
        assertEquals("C1=CC(=NC=C1)N", tautomerize("Nc1ccccn1"));

        // already the canonical tautomer: the atoms stay the same objects
        Molecule mol = read("O=C1C=CC=CN1");
        // The atom object is held before the run so that assertSame can show the atoms were
        // neither replaced nor rebuilt.
        MolAtom oxygen = mol.getAtom(0);
        new TautomerizeAction(new HashMap<>()).standardize1(mol);
        assertSame(oxygen, mol.getAtom(0));
    }

    @Test
    void tautomerizeProtectsChargedFragmentsAndRefusesQueries() throws Exception {
        // The expected string is the input only dearomatized, so the fragment with the quaternary
        // nitrogen must come out with no tautomer change.
        Molecule charged = read("C[N+](C)(C)Cc1cccc(O)n1");
        charged.dearomatize();
        assertEquals(smiles(charged), tautomerize("C[N+](C)(C)Cc1cccc(O)n1"));
        // A separate counter-ion does not protect the neutral fragment: the hydroxypyridine still
        // becomes the pyridone beside the chloride.
        assertEquals("C1=CC(=O)NC=C1.[Cl-]", tautomerize("Oc1ccccn1.[Cl-]"));

        Molecule query = read("[#6]-[OH]");
        // For a query molecule, the SMILES before and after the action must match, so the action
        // leaves it untouched.
        String before = smiles(query);
        new TautomerizeAction(new HashMap<>()).standardize1(query);
        assertEquals(before, smiles(query));
    }

    @Test
    void resonanceFormsOfOneMoleculeGiveOneStructure() throws Exception {
        assertEquals("CN(C)C=O", mesomerize("C[N+](C)=C[O-]"));
        assertEquals("CN(C)C=O", mesomerize("CN(C)C=O"));
        // The phenolate and the ring-carbanion form must both give the same string, shown on the
        // next line as the phenolate.
        assertEquals(mesomerize("[O-]c1ccccc1"), mesomerize("O=C1C=CC=C[CH-]1"));
        assertEquals("C1=CC=C(C=C1)[O-]", mesomerize("O=C1C=CC=C[CH-]1"));
    }

    @Test
    void mapReactionGivesEachProductAtomTheNumberOfItsReactantAtom() throws Exception {
        RxnMolecule rxn = (RxnMolecule) read("CCO>>CC=O");
        new MapReactionAction(new HashMap<>()).standardize1(rxn);
        Molecule r = rxn.getReactant(0);
        Molecule p = rxn.getProduct(0);
        Set<Integer> numbers = new HashSet<>();
        // The loop bound 3 is the atom count of both ethanol and acetaldehyde; atoms at the same
        // index must share one positive number.
        for (int i = 0; i < 3; i++) {
            assertTrue(r.getAtom(i).getAtomMap() > 0);
            assertEquals(r.getAtom(i).getAtomMap(), p.getAtom(i).getAtomMap());
            numbers.add(r.getAtom(i).getAtomMap());
        }
        // Three distinct numbers among three atoms means no two reactant atoms share a map number.
        assertEquals(3, numbers.size());

        // two reactants: the acid keeps its skeleton, the ethyl group comes from the alcohol
        rxn = (RxnMolecule) read("CC(=O)O.OCC>>CC(=O)OCC.O");
        new MapReactionAction(new HashMap<>()).standardize1(rxn);
        Molecule ester = rxn.getProduct(0);
        Molecule alcohol = rxn.getReactant(1);
        // Acid atom 1 is the carbonyl carbon, which is also atom 1 of the ester CC(=O)OCC.
        assertEquals(rxn.getReactant(0).getAtom(1).getAtomMap(), ester.getAtom(1).getAtomMap());
        // Alcohol atoms 1 and 2 (OCC) are its two carbons; they must land on ester atoms 4 and 5,
        // the ethyl carbons after the ester oxygen at index 3.
        assertEquals(alcohol.getAtom(1).getAtomMap(), ester.getAtom(4).getAtomMap());
        assertEquals(alcohol.getAtom(2).getAtomMap(), ester.getAtom(5).getAtomMap());
    }

    @Test
    void mapStylesAndMarkedBonds() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mappingstyle", "changing");
        params.put("markbonds", "true");
        RxnMolecule rxn = (RxnMolecule) read("CCO>>CC=O");
        new MapAction(params).standardize1(rxn);
        Molecule r = rxn.getReactant(0);
        Molecule p = rxn.getProduct(0);
        // With the changing style, only atoms whose bonding changes are numbered: the methyl
        // carbon, atom 0, keeps map 0, while the carbon that becomes a carbonyl is numbered.
        assertEquals(0, r.getAtom(0).getAtomMap());
        assertNotEquals(0, r.getAtom(1).getAtomMap());
        assertEquals(r.getAtom(2).getAtomMap(), p.getAtom(2).getAtomMap());
        // Bond 0 (C-C) is unchanged, so its REACTION_CENTER bit is clear; bond 1 (C-O to C=O) has
        // the bit set on both sides.
        assertEquals(0, r.getBond(0).getFlags() & AutoMapper.REACTION_CENTER);
        assertEquals(AutoMapper.REACTION_CENTER, r.getBond(1).getFlags() & AutoMapper.REACTION_CENTER);
        assertEquals(AutoMapper.REACTION_CENTER, p.getBond(1).getFlags() & AutoMapper.REACTION_CENTER);

        params.put("mappingstyle", "matching");
        rxn = (RxnMolecule) read("CCO>>CC=O");
        new MapAction(params).standardize1(rxn);
        // With the matching style the unchanged methyl gets number 1 in both molecules, while the
        // reactant oxygen stays unmapped.
        assertEquals(1, rxn.getReactant(0).getAtom(0).getAtomMap());
        assertEquals(1, rxn.getProduct(0).getAtom(0).getAtomMap());
        assertEquals(0, rxn.getReactant(0).getAtom(2).getAtomMap());
    }

    @Test
    void keepMappingKeepsOrReplacesExistingMaps() throws Exception {
        // the existing map pairs the methyl of the reactant with the carbonyl carbon of the product
        RxnMolecule rxn = (RxnMolecule) read("[CH3:7]CO>>C[CH:7]=O");
        new MapReactionAction(new HashMap<>()).standardize1(rxn);
        // An existing map is kept by default: 7 stays on both paired atoms, and the next atom gets
        // 8, one past the largest number already present.
        assertEquals(7, rxn.getReactant(0).getAtom(0).getAtomMap());
        assertEquals(7, rxn.getProduct(0).getAtom(1).getAtomMap());
        assertEquals(8, rxn.getReactant(0).getAtom(1).getAtomMap());

        Map<String, String> params = new HashMap<>();
        // With keepmapping false the old 7s are discarded, and numbering starts again at 1,
        // pairing reactant atom 0 with product atom 0.
        params.put("keepmapping", "false");
        rxn = (RxnMolecule) read("[CH3:7]CO>>C[CH:7]=O");
        new MapReactionAction(params).standardize1(rxn);
        assertEquals(rxn.getReactant(0).getAtom(0).getAtomMap(), rxn.getProduct(0).getAtom(0).getAtomMap());
        assertEquals(1, rxn.getReactant(0).getAtom(0).getAtomMap());
    }
}
