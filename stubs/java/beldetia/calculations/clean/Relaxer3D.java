/*
 * Part of the stand-in for the maker's beldetia.calculations.clean.Cleaner (not served by any
 * registry): lifts a 2D layout into 3D and moves the atoms, each pair in turn, towards the usual
 * bond lengths (covalent radii less the Schomaker-Stevenson term for the electronegativities,
 * shorter for aromatic, double and triple bonds; an element without data counts as carbon), the bond
 * angles (180, 120 or 109.5 degrees by the bonds of the centre atom), each double bond's ligands on
 * the sides the layout gave them, and each tetrahedral stereocentre's handedness; other atoms are
 * kept MIN_DISTANCE apart.
 */
package beldetia.calculations.clean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

final class Relaxer3D {
    private static final int ROUNDS = 2000;
    /** How much an angle (a 1-3 distance) or a side of a double bond (a 1-4 distance) counts beside a bond length. */
    private static final double ANGLE_WEIGHT = 0.2;
    /** The least distance of two atoms that are neither bonded nor bonded to one atom. */
    private static final double MIN_DISTANCE = 2.0;
    /** The least triple product of the ligands of a stereocentre, on the side of its handedness. */
    private static final double MIN_VOLUME = 1.0;

    private Relaxer3D() {
    }

    /** Gives the atoms (all with 2D points; hydrogens explicit) 3D points. */
    static void relax(IAtomContainer ac) {
        int n = ac.getAtomCount();
        boolean[][] near = new boolean[n][n];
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
                IAtom a = bonds.get(m).getOther(centre);
                near[centre.getIndex()][a.getIndex()] = true;
                for (int k = m + 1; k < bonds.size(); k++) {
                    IAtom b = bonds.get(k).getOther(centre);
                    double p = length(bonds.get(m));
                    double q = length(bonds.get(k));
                    near[a.getIndex()][b.getIndex()] = true;
                    near[b.getIndex()][a.getIndex()] = true;
                    if (ac.getBond(a, b) == null) {
                        pairs.add(new IAtom[] {a, b});
                        targets.add(new double[] {Math.sqrt(p * p + q * q - 2 * p * q * cos), ANGLE_WEIGHT});
                    }
                }
            }
        }
        for (IBond db : ac.bonds()) {
            if (db.getOrder() != IBond.Order.DOUBLE || db.isAromatic()) {
                continue;
            }
            for (IBond bx : ac.getConnectedBondsList(db.getBegin())) {
                for (IBond by : ac.getConnectedBondsList(db.getEnd())) {
                    if (bx != db && by != db) {
                        IAtom x = bx.getOther(db.getBegin());
                        IAtom y = by.getOther(db.getEnd());
                        boolean cis = side(db, x) * side(db, y) > 0;
                        double p = length(bx);
                        double q = length(by);
                        double across = Math.sqrt(3) / 2 * (cis ? q - p : q + p);
                        pairs.add(new IAtom[] {x, y});
                        targets.add(new double[] {Math.hypot(length(db) + (p + q) / 2, across), ANGLE_WEIGHT});
                    }
                }
            }
        }
        List<Point3d[]> centres = new ArrayList<Point3d[]>();
        List<Integer> hands = new ArrayList<Integer>();
        Random random = new Random(1);
        for (IAtom atom : ac.atoms()) {
            atom.setPoint3d(new Point3d(atom.getPoint2d().x, atom.getPoint2d().y, random.nextDouble() - 0.5));
        }
        for (IStereoElement<?, ?> element : ac.stereoElements()) {
            if (element instanceof ITetrahedralChirality) {
                IAtom[] ligands = ((ITetrahedralChirality) element).getLigands();
                Point3d[] points = new Point3d[ligands.length];
                for (int i = 0; i < ligands.length; i++) {
                    points[i] = ligands[i].getPoint3d();
                }
                centres.add(points);
                hands.add(((ITetrahedralChirality) element).getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE ? 1 : -1);
            }
        }
        for (int round = 0; round < ROUNDS; round++) {
            for (int k = 0; k < pairs.size(); k++) {
                move(pairs.get(k)[0].getPoint3d(), pairs.get(k)[1].getPoint3d(), targets.get(k)[0], targets.get(k)[1]);
            }
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    Point3d a = ac.getAtom(i).getPoint3d();
                    Point3d b = ac.getAtom(j).getPoint3d();
                    if (!near[i][j] && a.distance(b) < MIN_DISTANCE) {
                        move(a, b, MIN_DISTANCE, ANGLE_WEIGHT);
                    }
                }
            }
            for (int c = 0; c < centres.size(); c++) {
                turn(centres.get(c), hands.get(c));
            }
        }
    }

    /** Moves the two points towards the given distance: each half the way, by the weight. */
    private static void move(Point3d a, Point3d b, double target, double weight) {
        Vector3d v = new Vector3d();
        v.sub(b, a);
        double d = v.length();
        if (d > 1e-6) {
            v.scale(weight * (d - target) / d / 2);
            a.add(v);
            b.sub(v);
        }
    }

    /** Moves the four ligands of a stereocentre a step towards a triple product with the sign of the hand (1: clockwise from the first). */
    private static void turn(Point3d[] p, int hand) {
        Vector3d[] v = new Vector3d[4];
        for (int i = 1; i < 4; i++) {
            v[i] = new Vector3d();
            v[i].sub(p[i], p[0]);
        }
        Vector3d[] gradient = {new Vector3d(), cross(v[2], v[3]), cross(v[3], v[1]), cross(v[1], v[2])};
        double volume = v[1].dot(gradient[1]);
        if (hand * volume >= MIN_VOLUME) {
            return;
        }
        gradient[0].sub(gradient[1]);
        gradient[0].sub(gradient[2]);
        gradient[0].sub(gradient[3]);
        double norm = 0;
        for (Vector3d g : gradient) {
            norm += g.lengthSquared();
        }
        for (int i = 0; i < 4 && norm > 1e-6; i++) {
            gradient[i].scale((hand * MIN_VOLUME - volume) / norm / 2);
            p[i].add(gradient[i]);
        }
    }

    private static Vector3d cross(Vector3d a, Vector3d b) {
        Vector3d c = new Vector3d();
        c.cross(a, b);
        return c;
    }

    /** The side of the double bond's line on which the layout put the atom: the sign of the 2D cross product. */
    private static double side(IBond db, IAtom atom) {
        Point2d a = db.getBegin().getPoint2d();
        Point2d b = db.getEnd().getPoint2d();
        Point2d x = atom.getPoint2d();
        return Math.signum((b.x - a.x) * (x.y - a.y) - (b.y - a.y) * (x.x - a.x));
    }

    /** The usual length of the bond. */
    private static double length(IBond b) {
        String s1 = b.getBegin().getSymbol();
        String s2 = b.getEnd().getSymbol();
        double d = radius(s1) + radius(s2) - 0.09 * Math.abs(electronegativity(s1) - electronegativity(s2));
        return d * (b.isAromatic() ? 0.91 : b.getOrder() == IBond.Order.DOUBLE ? 0.87 : b.getOrder() == IBond.Order.TRIPLE ? 0.78 : 1);
    }

    private static double radius(String symbol) {
        return Objects.requireNonNullElse(PeriodicTable.getCovalentRadius(symbol), PeriodicTable.getCovalentRadius("C"));
    }

    private static double electronegativity(String symbol) {
        return Objects.requireNonNullElse(PeriodicTable.getPaulingElectronegativity(symbol), PeriodicTable.getPaulingElectronegativity("C"));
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
