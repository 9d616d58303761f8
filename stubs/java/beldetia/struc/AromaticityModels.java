/*
 * Part of the stand-in for the maker's beldetia.struc.Molecule (not served by any registry):
 * Molecule.aromatize and Molecule.dearomatize, done by the Chemistry Development Kit and
 * written back onto the same atoms.
 */
package beldetia.struc;

import java.util.Set;
import java.util.TreeSet;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.CycleFinder;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

final class AromaticityModels {
    private static final CycleFinder CYCLES = Cycles.or(Cycles.all(), Cycles.all(6));

    private AromaticityModels() {
    }

    /**
     * Aromatizes by the model of the method: AROM_BASIC CDK's own model (no exocyclic pi bonds,
     * so 2-pyridone stays), AROM_GENERAL Daylight's (2-pyridone aromatic), AROM_LOOSE what is
     * aromatic by Daylight's model or by CDK's allowing exocyclic pi bonds (p-benzoquinone too).
     */
    static void aromatize(Molecule mol, int method) {
        IAtomContainer ac = mol.bonds.isEmpty() ? null : CDKConverter.toCDK(mol);
        if (ac == null || !kekulize(ac)) {
            return;
        }
        Set<Integer> aromatic = new TreeSet<Integer>();
        try {
            IAtomContainer typed = ac.clone();
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(typed);
            if (method == Molecule.AROM_BASIC) {
                find(new Aromaticity(ElectronDonation.cdk(), Cycles.cdkAromaticSet()), typed, aromatic);
            } else {
                find(new Aromaticity(ElectronDonation.daylight(), CYCLES), typed, aromatic);
                if (method == Molecule.AROM_LOOSE) {
                    find(new Aromaticity(ElectronDonation.cdkAllowingExocyclic(), CYCLES), typed, aromatic);
                }
            }
        } catch (CDKException | CloneNotSupportedException e) {
            throw new IllegalArgumentException("Cannot aromatize: " + e.getMessage(), e);
        }
        Aromaticity.clear(ac);
        for (int j : aromatic) {
            IBond b = ac.getBond(j);
            b.setIsAromatic(true);
            b.getBegin().setIsAromatic(true);
            b.getEnd().setIsAromatic(true);
        }
        CDKConverter.writeBack(ac, mol);
    }

    private static void find(Aromaticity model, IAtomContainer ac, Set<Integer> aromatic) throws CDKException {
        for (IBond b : model.findBonds(ac)) {
            aromatic.add(ac.indexOf(b));
        }
    }

    /** Puts a Kekule form in place of the aromatic bonds; a molecule that has none is left as it is. */
    static void dearomatize(Molecule mol) {
        boolean any = false;
        for (MolBond b : mol.bonds) {
            any |= b.getType() == MolBond.AROMATIC;
        }
        IAtomContainer ac = any ? CDKConverter.toCDK(mol) : null;
        if (ac != null && kekulize(ac)) {
            Aromaticity.clear(ac);
            CDKConverter.writeBack(ac, mol);
        }
    }

    private static boolean kekulize(IAtomContainer ac) {
        try {
            Kekulization.kekulize(ac);
            return true;
        } catch (CDKException e) {
            return false;
        }
    }
}
