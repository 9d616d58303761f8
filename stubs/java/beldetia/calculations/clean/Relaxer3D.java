/*
 * Part of the stand-in for the maker's beldetia.calculations.clean.Cleaner (not served by any
 * registry): moves 3D coordinates (those of CDK's model builder, whose ring templates can be far
 * off) towards the usual bond lengths (covalent radii less the Schomaker-Stevenson term for the
 * electronegativities, shorter for aromatic, double and triple bonds) and bond angles (180, 120 or
 * 109.5 degrees by the bonds of the centre atom), each pair of atoms in turn.
 */
package beldetia.calculations.clean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

final class Relaxer3D {
    private static final int ROUNDS = 1000;
    /** How much an angle (a 1-3 distance) counts beside a bond length. */
    private static final double ANGLE_WEIGHT = 0.2;

    private Relaxer3D() {
    }

    /** Relaxes the coordinates of the atoms (all with 3D points; hydrogens explicit). */
    static void relax(IAtomContainer ac) {
        List<IAtom[]> pairs = new ArrayList<IAtom[]>();
        List<double[]> targets = new ArrayList<double[]>();
        for (IBond b : ac.bonds()) {
            pairs.add(new IAtom[] {b.getBegin(), b.getEnd()});
            targets.add(new double[] {length(b), 1});
        }
        for (IAtom centre : ac.atoms()) {
            List<IBond> bonds = ac.getConnectedBondsList(centre);
            double cos = Math.cos(Math.toRadians(angle(bonds)));
            for (int m = 0; m < bonds.size(); m++) {
                for (int n = m + 1; n < bonds.size(); n++) {
                    IAtom a = bonds.get(m).getOther(centre);
                    IAtom b = bonds.get(n).getOther(centre);
                    double p = length(bonds.get(m));
                    double q = length(bonds.get(n));
                    if (ac.getBond(a, b) == null) {
                        pairs.add(new IAtom[] {a, b});
                        targets.add(new double[] {Math.sqrt(p * p + q * q - 2 * p * q * cos), ANGLE_WEIGHT});
                    }
                }
            }
        }
        for (int round = 0; round < ROUNDS; round++) {
            for (int k = 0; k < pairs.size(); k++) {
                Point3d a = pairs.get(k)[0].getPoint3d();
                Point3d b = pairs.get(k)[1].getPoint3d();
                Vector3d v = new Vector3d();
                v.sub(b, a);
                double d = v.length();
                if (d > 1e-6 && !Double.isNaN(targets.get(k)[0])) {
                    v.scale(targets.get(k)[1] * (d - targets.get(k)[0]) / d / 4);
                    a.add(v);
                    b.sub(v);
                }
            }
        }
    }

    /** The usual length of the bond; NaN for an element without the data. */
    private static double length(IBond b) {
        String s1 = b.getBegin().getSymbol();
        String s2 = b.getEnd().getSymbol();
        double d = radius(s1) + radius(s2) - 0.09 * Math.abs(electronegativity(s1) - electronegativity(s2));
        return d * (b.isAromatic() ? 0.91 : b.getOrder() == IBond.Order.DOUBLE ? 0.87 : b.getOrder() == IBond.Order.TRIPLE ? 0.78 : 1);
    }

    private static double radius(String symbol) {
        return Objects.requireNonNullElse(PeriodicTable.getCovalentRadius(symbol), Double.NaN);
    }

    private static double electronegativity(String symbol) {
        return Objects.requireNonNullElse(PeriodicTable.getPaulingElectronegativity(symbol), Double.NaN);
    }

    /** The bond angle at an atom with these bonds: 180 (sp), 120 (sp2, aromatic) or 109.5 degrees (four bonds or single bonds). */
    private static double angle(List<IBond> bonds) {
        int doubles = 0;
        boolean sp2 = false;
        for (IBond b : bonds) {
            doubles += b.getOrder() == IBond.Order.TRIPLE ? 2 : b.getOrder() == IBond.Order.DOUBLE && !b.isAromatic() ? 1 : 0;
            sp2 |= b.isAromatic() || b.getOrder() == IBond.Order.DOUBLE;
        }
        return bonds.size() == 2 && doubles >= 2 ? 180 : sp2 && bonds.size() <= 3 ? 120 : 109.47;
    }
}
