package beldetia.standardizer.advancedactions;

import beldetia.sss.search.SearchException;
import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Cleans molecules in 2D using template molecules: a fragment matching a template gets the
 * coordinates of the template, the rest of the molecule is laid out around it.
 */
public class TemplateBasedClean {

    private final Molecule[] templates;

    /**
     * @param templates the template molecules
     */
    public TemplateBasedClean(final Molecule[] templates) {
        this.templates = templates == null ? new Molecule[0] : templates;
    }

    /**
     * Cleans the molecule with the first matching template (one with coordinates).
     *
     * @param molecule the molecule to clean
     * @return the indexes of the matched atoms (the atom of the molecule matching each template atom),
     *         or null if no template matches
     * @throws SearchException if the search fails
     */
    public int[] clean(final Molecule molecule) throws SearchException {
        final IAtomContainer target = CDKConverter.toCDK(molecule);
        for (final Molecule template : templates) {
            final int[] hit = template.getDim() == 0 ? new int[0]
                    : Pattern.findSubstructure(CDKConverter.toCDK(template)).match(target);
            if (hit.length == 0) {
                continue;
            }
            final Set<IAtom> fixed = new HashSet<IAtom>();
            for (int i = 0; i < hit.length; i++) {
                final IAtom atom = target.getAtom(hit[i]);
                atom.setPoint3d(null);
                atom.setPoint2d(new Point2d(template.getAtom(i).getX(), template.getAtom(i).getY()));
                fixed.add(atom);
            }
            final Set<IBond> fixedBonds = new HashSet<IBond>();
            for (final IBond bond : target.bonds()) {
                if (fixed.contains(bond.getBegin()) && fixed.contains(bond.getEnd())) {
                    fixedBonds.add(bond);
                }
            }
            try {
                final StructureDiagramGenerator sdg = new StructureDiagramGenerator();
                sdg.setMolecule(target, false, fixed, fixedBonds);
                sdg.generateCoordinates();
            } catch (final CDKException e) {
                throw new SearchException("Layout around the template failed", e);
            }
            // other fragments may have moved the matched one: put it back onto the template
            final Point2d first = target.getAtom(hit[0]).getPoint2d();
            final double dx = template.getAtom(0).getX() - first.x;
            final double dy = template.getAtom(0).getY() - first.y;
            for (final IAtom atom : target.atoms()) {
                atom.setPoint3d(null);
                atom.setPoint2d(new Point2d(atom.getPoint2d().x + dx, atom.getPoint2d().y + dy));
            }
            CDKConverter.writeBack(target, molecule);
            return hit;
        }
        return null;
    }
}
