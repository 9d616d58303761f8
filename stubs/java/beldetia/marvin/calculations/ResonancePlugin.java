/*
 * Stand-in for the maker's beldetia.marvin.calculations.ResonancePlugin (not served by any
 * registry): the canonical resonance form of a molecule. The resonance forms of each fragment come
 * from CDK's StructureResonanceGenerator (cdk-reaction; at most its 50 forms) with the reactions that
 * move charges, lone pairs and radicals along pi bonds (not those that separate charges or only shift
 * Kekulé bonds, which cost much time and never give a better form); the one taken has the
 * fewest atoms short of an octet, then the fewest charged atoms, then its charges on the best atoms
 * (negative on electronegative, positive on electropositive ones: the lowest sum of charge times
 * Pauling electronegativity), then the unique aromatic SMILES that sorts first, so every resonance
 * form of a molecule gives the same result. Forms with an atom that CDK cannot type are left out; a
 * fragment without charges or radicals is kept as it is (its best forms are its Kekulé structures).
 */
package beldetia.marvin.calculations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.reaction.IReactionProcess;
import org.openscience.cdk.reaction.type.RearrangementAnionReaction;
import org.openscience.cdk.reaction.type.RearrangementCationReaction;
import org.openscience.cdk.reaction.type.RearrangementRadicalReaction;
import org.openscience.cdk.reaction.type.SharingLonePairReaction;
import org.openscience.cdk.reaction.type.parameters.IParameterReact;
import org.openscience.cdk.reaction.type.parameters.SetReactionCenter;
import org.openscience.cdk.tools.LonePairElectronChecker;
import org.openscience.cdk.tools.StructureResonanceGenerator;

public class ResonancePlugin extends CanonicalForm {
    private boolean takeCanonicalForm;

    public void setTakeCanonicalForm(boolean takeCanonicalForm) {
        this.takeCanonicalForm = takeCanonicalForm;
    }

    @Override
    protected List<IAtomContainer> forms(IAtomContainer fragment) throws CDKException {
        List<IAtomContainer> forms = new ArrayList<IAtomContainer>();
        if (charged(fragment) == 0 && fragment.getSingleElectronCount() == 0) {
            return forms; // its best forms are uncharged, Kekulé structures of the fragment itself
        }
        new LonePairElectronChecker().saturate(fragment);
        CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(fragment.getBuilder());
        StructureResonanceGenerator generator = new StructureResonanceGenerator();
        List<IReactionProcess> reactions = new ArrayList<IReactionProcess>();
        for (IReactionProcess reaction : new IReactionProcess[] {new SharingLonePairReaction(),
                new RearrangementAnionReaction(), new RearrangementCationReaction(), new RearrangementRadicalReaction()}) {
            IParameterReact center = new SetReactionCenter();
            center.setParameter(Boolean.FALSE);
            reaction.setParameterList(new ArrayList<IParameterReact>(List.of(center)));
            reactions.add(reaction);
        }
        generator.setReactions(reactions);
        for (IAtomContainer form : generator.getStructures(fragment).atomContainers()) {
            boolean valid = true;
            for (IAtom x : form.atoms()) {
                IAtomType type = matcher.findMatchingAtomType(form, x);
                valid &= type != null && !"X".equals(type.getAtomTypeName());
            }
            if (valid) {
                forms.add(form);
            }
        }
        return forms;
    }

    @Override
    protected Comparator<IAtomContainer> preference() {
        return Comparator.<IAtomContainer>comparingInt(ResonancePlugin::sextets)
                .thenComparingInt(ResonancePlugin::charged)
                .thenComparingDouble(ResonancePlugin::chargeScore);
    }

    /** Atoms of B to F with fewer than eight electrons around them. */
    private static int sextets(IAtomContainer form) {
        int n = 0;
        for (IAtom x : form.atoms()) {
            int atno = x.getAtomicNumber();
            if (atno >= 5 && atno <= 9) {
                int bonds = x.getImplicitHydrogenCount() == null ? 0 : x.getImplicitHydrogenCount();
                for (IBond b : form.getConnectedBondsList(x)) {
                    bonds += b.getOrder().numeric();
                }
                int charge = x.getFormalCharge() == null ? 0 : x.getFormalCharge();
                n += bonds + (atno - 2) - charge < 8 ? 1 : 0;
            }
        }
        return n;
    }

    private static int charged(IAtomContainer form) {
        int n = 0;
        for (IAtom x : form.atoms()) {
            n += x.getFormalCharge() != null && x.getFormalCharge() != 0 ? 1 : 0;
        }
        return n;
    }

    private static double chargeScore(IAtomContainer form) {
        double score = 0;
        for (IAtom x : form.atoms()) {
            if (x.getFormalCharge() != null) {
                score += x.getFormalCharge() * electronegativity(x.getAtomicNumber());
            }
        }
        return score;
    }

    private static double electronegativity(int atno) {
        switch (atno) {
            case 1: return 2.20;
            case 5: return 2.04;
            case 6: return 2.55;
            case 7: return 3.04;
            case 8: return 3.44;
            case 9: return 3.98;
            case 15: return 2.19;
            case 16: return 2.58;
            case 17: return 3.16;
            case 35: return 2.96;
            case 53: return 2.66;
            default: return 2.0;
        }
    }
}
