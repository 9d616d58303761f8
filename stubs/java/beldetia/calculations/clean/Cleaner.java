/*
 * Stand-in for the maker's beldetia.calculations.clean.Cleaner (not served by any registry):
 * computes 2D coordinates with CDK's structure diagram generator and 3D coordinates from that layout
 * (see Relaxer3D), writing them onto the same atoms. A reaction gets its components cleaned and
 * arranged side by side. partialClean lays a molecule out around the atoms matching a template.
 */
package beldetia.calculations.clean;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes new coordinates in the given dimension (2 or 3); opts may be null.
     *
     * @throws IllegalArgumentException if no coordinates can be computed for the molecule
     */
    public static void clean(Molecule molecule, int dim, String opts) {
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        if (rxn != null) {
            for (int i = 0; i < rxn.getReactantCount(); i++) {
                clean(rxn.getReactant(i), dim, opts);
            }
            for (int i = 0; i < rxn.getAgentCount(); i++) {
                clean(rxn.getAgent(i), dim, opts);
            }
            for (int i = 0; i < rxn.getProductCount(); i++) {
                clean(rxn.getProduct(i), dim, opts);
            }
            CleanUtil.arrangeComponents(rxn, true, true);
        }
        if (molecule.isEmpty()) {
            return;
        }
        IAtomContainer ac = CDKConverter.toCDK(molecule);
        try {
            if (dim == 3) {
                // built from a 2D layout with the hydrogens, which draws each double bond with its E/Z
                IAtomContainer withH = ac.clone();
                AtomContainerManipulator.convertImplicitToExplicitHydrogens(withH);
                new StructureDiagramGenerator().generateCoordinates(withH);
                Relaxer3D.relax(withH);
                for (int i = 0; i < ac.getAtomCount(); i++) {
                    ac.getAtom(i).setPoint3d(withH.getAtom(i).getPoint3d());
                }
            } else {
                for (IAtom atom : ac.atoms()) {
                    atom.setPoint3d(null);
                }
                new StructureDiagramGenerator().generateCoordinates(ac);
            }
        } catch (CDKException | CloneNotSupportedException e) {
            throw new IllegalArgumentException("The molecule can not be cleaned in " + dim + "D: " + e.getMessage(), e);
        }
        CDKConverter.writeBack(ac, molecule);
        if (dim == 3) {
            molecule.setDim(3); // also when the atoms happen to lie in the plane z = 0
        }
    }

    /**
     * Computes 2D coordinates by a template: atom map[i] of the molecule gets the coordinates of template
     * atom i, the rest of the molecule is laid out around them; opts may be null.
     *
     * @throws IllegalArgumentException if no coordinates can be computed for the molecule
     */
    public static void partialClean(Molecule molecule, Molecule template, int[] map, String opts) {
        IAtomContainer target = CDKConverter.toCDK(molecule);
        Set<IAtom> fixed = new HashSet<IAtom>();
        for (int i = 0; i < map.length; i++) {
            IAtom atom = target.getAtom(map[i]);
            atom.setPoint3d(null);
            atom.setPoint2d(new Point2d(template.getAtom(i).getX(), template.getAtom(i).getY()));
            fixed.add(atom);
        }
        Set<IBond> fixedBonds = new HashSet<IBond>();
        for (IBond bond : target.bonds()) {
            if (fixed.contains(bond.getBegin()) && fixed.contains(bond.getEnd())) {
                fixedBonds.add(bond);
            }
        }
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.setMolecule(target, false, fixed, fixedBonds);
            sdg.generateCoordinates();
        } catch (CDKException e) {
            throw new IllegalArgumentException("Layout around the template failed: " + e.getMessage(), e);
        }
        // other fragments may have moved the matched one: put it back onto the template
        Point2d first = target.getAtom(map[0]).getPoint2d();
        double dx = template.getAtom(0).getX() - first.x;
        double dy = template.getAtom(0).getY() - first.y;
        for (IAtom atom : target.atoms()) {
            atom.setPoint3d(null);
            atom.setPoint2d(new Point2d(atom.getPoint2d().x + dx, atom.getPoint2d().y + dy));
        }
        CDKConverter.writeBack(target, molecule);
    }
}
