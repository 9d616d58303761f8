/*
 * Stand-in for the maker's beldetia.calculations.clean.fixers.Fixer2D (not served by any
 * registry): partial 2D clean. Atoms with sound coordinates (placed off the origin, not on top of
 * another atom) keep them; the others are laid out around them by CDK's structure diagram
 * generator. Fragments with no sound atom are laid out anew and put to the right.
 */
package beldetia.calculations.clean.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Fixer2D {
    /** Atoms closer than this part of a bond length overlap. */
    private static final double OVERLAP = 0.1;
    /** Space between a fragment laid out anew and the rest. */
    private static final double GAP = 3.0;

    private Fixer2D() {
    }

    public static void fixStructure(Molecule molecule) {
        if (molecule.isEmpty()) {
            return;
        }
        if (molecule.getDim() != 2) {
            Cleaner.clean(molecule, 2, null);
            return;
        }
        IAtomContainer ac = CDKConverter.toCDK(molecule);
        double bondLength = 0;
        for (IBond b : ac.bonds()) {
            bondLength += b.getBegin().getPoint2d().distance(b.getEnd().getPoint2d()) / ac.getBondCount();
        }
        double limit = OVERLAP * (bondLength > 0 ? bondLength : 1.5);
        Set<IAtom> fixed = new HashSet<IAtom>();
        for (IAtom a : ac.atoms()) {
            boolean sound = a.getPoint2d().x != 0 || a.getPoint2d().y != 0;
            for (IAtom other : ac.atoms()) {
                sound &= other == a || a.getPoint2d().distance(other.getPoint2d()) >= limit;
            }
            if (sound) {
                fixed.add(a);
            }
        }
        if (fixed.isEmpty()) {
            Cleaner.clean(molecule, 2, null);
            return;
        }
        if (fixed.size() == ac.getAtomCount()) {
            return;
        }
        Set<IBond> fixedBonds = new HashSet<IBond>();
        for (IBond b : ac.bonds()) {
            if (fixed.contains(b.getBegin()) && fixed.contains(b.getEnd())) {
                fixedBonds.add(b);
            }
        }
        Point2d[] old = new Point2d[ac.getAtomCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = new Point2d(ac.getAtom(i).getPoint2d());
        }
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.setMolecule(ac, false, fixed, fixedBonds);
            sdg.generateCoordinates();
        } catch (CDKException e) {
            throw new IllegalArgumentException("The molecule can not be cleaned: " + e.getMessage(), e);
        }
        // fragments are laid out side by side: those with sound atoms go back, the others to the right
        int[] frag = molecule.getFragIds();
        Vector2d[] shift = new Vector2d[molecule.getFragCount(0)];
        for (int i = 0; i < old.length; i++) {
            if (fixed.contains(ac.getAtom(i)) && shift[frag[i]] == null) {
                shift[frag[i]] = new Vector2d(old[i].x - ac.getAtom(i).getPoint2d().x, old[i].y - ac.getAtom(i).getPoint2d().y);
            }
        }
        double right = -Double.MAX_VALUE;
        for (int i = 0; i < old.length; i++) {
            right = shift[frag[i]] != null ? Math.max(right, ac.getAtom(i).getPoint2d().x + shift[frag[i]].x) : right;
        }
        for (int f = 0; f < shift.length; f++) {
            if (shift[f] == null) {
                double minX = Double.MAX_VALUE;
                double maxX = -Double.MAX_VALUE;
                for (int i = 0; i < old.length; i++) {
                    minX = frag[i] == f ? Math.min(minX, ac.getAtom(i).getPoint2d().x) : minX;
                    maxX = frag[i] == f ? Math.max(maxX, ac.getAtom(i).getPoint2d().x) : maxX;
                }
                shift[f] = new Vector2d(right + GAP - minX, 0);
                right += GAP + maxX - minX;
            }
        }
        for (int i = 0; i < old.length; i++) {
            Point2d p = new Point2d(ac.getAtom(i).getPoint2d());
            p.add(shift[frag[i]]);
            ac.getAtom(i).setPoint2d(p);
        }
        CDKConverter.writeBack(ac, molecule);
    }
}
