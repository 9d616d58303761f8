/*
 * Stand-in for the maker's beldetia.marvin.calculations.TautomerizationPlugin (not served by any
 * registry): the canonical tautomer of a molecule. The tautomers of each fragment come from CDK's
 * InChITautomerGenerator (mobile hydrogens of the InChI; in normal mode only those of the standard
 * InChI, otherwise keto-enol and 1,5-shifts too); the one with the most C=O bonds, then the most
 * aromatic atoms kept, is taken (ties: the one whose unique aromatic SMILES sorts first), so every
 * tautomer of a molecule gives the same result. With protectCharge, fragments
 * with charged atoms stay as they are.
 */
package beldetia.marvin.calculations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tautomers.InChITautomerGenerator;

public class TautomerizationPlugin extends CanonicalForm {
    private boolean takeCanonicalForm;
    private boolean normalTautomerGenerationMode;
    private boolean protectCharge;

    public void setTakeCanonicalForm(boolean takeCanonicalForm) {
        this.takeCanonicalForm = takeCanonicalForm;
    }

    public void setNormalTautomerGenerationMode(boolean normalTautomerGenerationMode) {
        this.normalTautomerGenerationMode = normalTautomerGenerationMode;
    }

    public void setProtectCharge(boolean protectCharge) {
        this.protectCharge = protectCharge;
    }

    @Override
    protected List<IAtomContainer> forms(IAtomContainer fragment) throws CDKException {
        List<IAtomContainer> forms = new ArrayList<IAtomContainer>();
        for (IAtom x : fragment.atoms()) {
            if (protectCharge && x.getFormalCharge() != null && x.getFormalCharge() != 0) {
                return forms;
            }
        }
        int flags = normalTautomerGenerationMode ? 0
                : InChITautomerGenerator.KETO_ENOL | InChITautomerGenerator.ONE_FIVE_SHIFT;
        try {
            // the generator changes the hydrogens of the container it is given: it gets a copy
            for (IAtomContainer t : new InChITautomerGenerator(flags).getTautomers(fragment.clone())) {
                // the generator can give back a broken input, and counts a delocalised charge as a mobile hydrogen
                if (sameValences(t, fragment)) {
                    forms.add(t);
                }
            }
        } catch (CloneNotSupportedException e) {
            throw new CDKException(e.getMessage(), e);
        }
        return forms;
    }

    /** More C=O bonds first (amide, urea, pyridone), then more aromatic atoms without a double bond out (amine, not imine). */
    @Override
    protected Comparator<IAtomContainer> preference() {
        return Comparator.<IAtomContainer>comparingInt(t -> -carbonyls(t)).thenComparingInt(t -> -aromaticAtoms(t));
    }

    private static int carbonyls(IAtomContainer form) {
        int n = 0;
        for (IBond b : form.bonds()) {
            int z1 = b.getBegin().getAtomicNumber();
            int z2 = b.getEnd().getAtomicNumber();
            n += b.getOrder() == IBond.Order.DOUBLE && Math.min(z1, z2) == 6 && Math.max(z1, z2) == 8 ? 1 : 0;
        }
        return n;
    }

    private static int aromaticAtoms(IAtomContainer form) {
        int n = 0;
        try {
            IAtomContainer copy = form.clone();
            AROMATICITY.apply(copy);
            for (IAtom x : copy.atoms()) {
                boolean out = false;
                for (IBond b : copy.getConnectedBondsList(x)) {
                    out |= b.getOrder() == IBond.Order.DOUBLE && !b.isAromatic();
                }
                n += x.isAromatic() && !out ? 1 : 0;
            }
        } catch (CloneNotSupportedException | CDKException e) {
            return 0;
        }
        return n;
    }
}
