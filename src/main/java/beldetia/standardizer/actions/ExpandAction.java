package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicAPI;

import java.math.BigInteger;
import java.util.Map;

/**
 * Implements the action expanding the stoichiometry of the molecule: each component is repeated by
 * its stoichiometry, the attached data (data S-group) named by the stoichiometry parameter on its
 * atoms (an integer, a decimal or a common fraction; unity if there is none), in the smallest whole
 * multiples that keep the ratios. The stoichiometry data is removed.
 */
@StandardizerActionInfo(
    name              = "Expand",
    actionStringToken = "expand",
    iconPath          = "/beldetia/standardizer/actions/icons/expand_stoichiometry24.png",
    helpText          = "Expands the components of the molecule by their stoichiometry or by a custom property",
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

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        final int[] frags = molecule.getFragIds();
        final int count = molecule.getFragCount(0);
        final long[][] ratios = new long[count][];
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            if (sgroup instanceof DataSgroup && stoichiometry.equals(((DataSgroup) sgroup).getFieldName())
                    && sgroup.getAtomCount() > 0) {
                ratios[frags[molecule.indexOf(sgroup.getAtom(0))]] = parseRatio(((DataSgroup) sgroup).getData());
                molecule.ungroupSgroup(sgroup);
                changes.setModified(true);
            }
        }
        long denominators = 1;
        for (long[] ratio : ratios) {
            denominators = ratio == null ? denominators : lcm(denominators, ratio[1]);
        }
        final long[] multiples = new long[count];
        long gcd = 0;
        for (int f = 0; f < count; f++) {
            multiples[f] = ratios[f] == null ? denominators : ratios[f][0] * (denominators / ratios[f][1]);
            gcd = BigInteger.valueOf(gcd).gcd(BigInteger.valueOf(multiples[f])).longValue();
        }
        final Molecule original = molecule.cloneMolecule();
        for (int f = 0; f < count; f++) {
            for (long k = 1; gcd > 0 && k < multiples[f] / gcd; k++) {
                final Molecule copy = original.cloneMolecule();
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

    /** A stoichiometry as numerator and denominator: "2", "1/2", "0.5" or "0.667" (read as 2/3). */
    private static long[] parseRatio(final String text) {
        try {
            final String[] parts = text.trim().split("/");
            if (parts.length == 2) {
                final long n = Long.parseLong(parts[0].trim());
                final long d = Long.parseLong(parts[1].trim());
                final long g = BigInteger.valueOf(n).gcd(BigInteger.valueOf(d)).longValue();
                if (n > 0 && d > 0) {
                    return new long[] {n / g, d / g};
                }
            }
            final double value = parts.length == 1 ? Double.parseDouble(parts[0]) : 0;
            for (long d = 1; d <= 100; d++) {
                if (Math.abs(value * d - Math.round(value * d)) < 0.005 * d && Math.round(value * d) > 0) {
                    return new long[] {Math.round(value * d), d};
                }
            }
        } catch (NumberFormatException e) {
            // not a number: handled below
        }
        throw new IllegalArgumentException("Invalid stoichiometry: " + text);
    }

    private static long lcm(final long a, final long b) {
        return a / BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).longValue() * b;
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
