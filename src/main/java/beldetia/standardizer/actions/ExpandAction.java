/*
 * Adds copies of the molecule's disconnected components. Each component gets a multiple, either
 * from charge balance or from a custom count list. Every copy beyond the first is cut from a
 * snapshot of the original molecule and fused in, and its atoms are recorded as added.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicAPI;

import java.math.BigInteger;
import java.util.Map;

/**
 * Implements the action expanding the stoichiometry of the molecule: with "Stoichiometry" the charged
 * components are repeated in the smallest whole multiples that balance their charges; otherwise the
 * parameter is a custom override giving the count of each component in order (e.g. "2:1").
 */
@StandardizerActionInfo(
    name              = "Expand",
    actionStringToken = "expand",
    iconPath          = "/beldetia/standardizer/actions/icons/expand_stoichiometry24.png",
    helpText          = "Repeats the charged components of the molecule until their charges balance, or each component by the counts of a custom override (e.g. 2:1)",
    xmlToken          = "Expand",
    editorClassName   = "beldetia.standardizer.actions.editors.ExpandActionEditor",
    description       = "Expands the stoichiometry of the molecule",
    tags              = "Fragment"
)
@PublicAPI
public class ExpandAction extends AbstractStandardizerAction {

    public static final String STOICHIOMETRY = "Stoichiometry";

    @Persistent(alias = STOICHIOMETRY)
    private String stoichiometry = STOICHIOMETRY;

    /**
     * Expand action constructor with initial parameters.
     */
    public ExpandAction(final Map<String, String> params) {
        super(params);
        if (params.get(STOICHIOMETRY.toLowerCase()) != null) {
            stoichiometry = params.get(STOICHIOMETRY.toLowerCase());
        }
    }

    /**
     * Repeats the components of the molecule: with "Stoichiometry" so that the charges of the
     * charged components balance, otherwise by the custom override, the count of each component
     * in order (e.g. "2:1").
     */
    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        final int[] frags = molecule.getFragIds();
        // getFragIds gives each atom index its component index, which stays below this count.
        final int count = molecule.getFragCount(0);
        final long[] multiples = new long[count];
        if (STOICHIOMETRY.equals(stoichiometry)) {
            final int[] charges = new int[count];
            long positive = 0;
            long negative = 0;
            for (int i = 0; i < frags.length; i++) {
                charges[frags[i]] += molecule.getAtom(i).getCharge();
            }
            for (int charge : charges) {
                positive += Math.max(charge, 0);
                negative += Math.max(-charge, 0);
            }
            // The floor of 1 avoids dividing by zero when both sums are 0, where the gcd would be
            // 0.
            final long gcd = Math.max(1, BigInteger.valueOf(positive).gcd(BigInteger.valueOf(negative)).longValue());
            for (int f = 0; f < count; f++) {
                // Positive components are repeated by negative/gcd, negative ones by positive/gcd
                // and neutral ones once; nothing is repeated unless both signs occur. Example: a
                // 2+ cation and a 1- anion give sums 2 and 1 with gcd 1, so the anion ends up
                // twice; sums of 2 and 2 give gcd 2 and one of each.
                multiples[f] = positive == 0 || negative == 0 || charges[f] == 0 ? 1
                        : charges[f] > 0 ? negative / gcd : positive / gcd;
            }
        } else {
            // Entries may be split by a colon or comma with spaces around it, so "2 : 1" and "2,1"
            // match; components beyond the list stay single.
            final String[] counts = stoichiometry.trim().split("\\s*[:,]\\s*");
            for (int f = 0; f < count; f++) {
                try {
                    multiples[f] = f < counts.length ? Long.parseLong(counts[f]) : 1;
                } catch (NumberFormatException e) {
                    // A non-numeric entry, an empty override included, fails the action before the
                    // molecule is changed.
                    throw new IllegalArgumentException("Invalid stoichiometry: " + stoichiometry, e);
                }
            }
        }
        // Copies come from this snapshot taken before any fusing, so the indices in frags still
        // match its atoms.
        final Molecule original = molecule.cloneMolecule();
        for (int f = 0; f < count; f++) {
            // A multiple of 1 or less adds nothing, since the component already present counts as
            // the first.
            for (long k = 1; k < multiples[f]; k++) {
                final Molecule copy = original.cloneMolecule();
                // Removing from the highest index down keeps the indices still to be checked
                // valid.
                for (int i = frags.length - 1; i >= 0; i--) {
                    if (frags[i] != f) {
                        copy.removeAtom(i);
                    }
                }
                for (Sgroup sgroup : copy.getSgroupArray()) {
                    if (sgroup.getAtomCount() == 0) {
                        copy.ungroupSgroup(sgroup);
                    }
                }
                molecule.fuse(copy);
                for (MolAtom atom : copy.getAtomArray()) {
                    changes.addAtom(atom);
                }
            }
        }
        return changes;
    }

    public String getStoichiometry() {
        return stoichiometry;
    }

    public void setStoichiometry(final String stoichiometry) {
        final String old = this.stoichiometry;
        this.stoichiometry = stoichiometry;
        support.firePropertyChange(STOICHIOMETRY, old, stoichiometry);
    }
}
