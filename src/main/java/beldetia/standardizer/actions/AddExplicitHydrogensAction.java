/*
 * Turns each atom's implicit hydrogen count into that many hydrogen atoms bonded to it, then
 * zeroes the count. The mean bond length is measured once before any hydrogen is added. Each new
 * hydrogen is aimed into the widest gap between the atom's existing bonds, and is recorded as
 * added in the returned changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Arrays;
import java.util.Map;

/**
 * Implements the action adding explicit hydrogens.
 */
@StandardizerActionInfo(
    name              = "Add Explicit Hydrogens",
    actionStringToken = "addexplicith",
    iconPath          = "/beldetia/standardizer/actions/icons/add_explicit_h24.png",
    helpText          = "Converts the implicit hydrogens of the molecule to explicit ones",
    xmlToken          = "AddExplicitH",
    description       = "Adds explicit hydrogens to the molecule",
    tags              = "Hydrogen",
    license           = StandardizerActionInfo.NO_LICENSE_REQUIRED
)
@PublicAPI
public class AddExplicitHydrogensAction extends AbstractStandardizerAction {

    /**
     * Add explicit hydrogens action constructor with initial parameters.
     */
    public AddExplicitHydrogensAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);
        double length = bondLength(molecule);
        for (MolAtom atom : molecule.getAtomArray()) {
            int count = atom.getImplicitHcount();
            // The angles are taken before this atom gets its hydrogens, so only its earlier
            // ligands count; a count of 0 gives an empty array and no work.
            double[] angles = freeAngles(atom, count);
            for (int i = 0; i < count; i++) {
                MolAtom h = new MolAtom(1);
                // Without a dimension the hydrogens get no coordinates; otherwise each sits at the
                // mean bond length in the xy plane, at the atom's own z.
                if (molecule.getDim() != 0) {
                    h.setXYZ(atom.getX() + length * Math.cos(angles[i]), atom.getY() + length * Math.sin(angles[i]), atom.getZ());
                }
                molecule.add(h);
                molecule.add(new MolBond(atom, h));
                changes.addAtom(h);
            }
            if (atom.getImplicitHcount() != 0) {
                atom.setImplicitHcount(0);
            }
        }
        return changes;
    }

    /** The directions of the new hydrogens: spread evenly over the widest gap between the bonds. */
    private static double[] freeAngles(final MolAtom atom, final int count) {
        double[] bonds = new double[atom.getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            MolAtom ligand = atom.getLigand(i);
            bonds[i] = Math.atan2(ligand.getY() - atom.getY(), ligand.getX() - atom.getX());
        }
        Arrays.sort(bonds);
        double start = 0;
        double gap = 2 * Math.PI;
        for (int i = 0; i < bonds.length; i++) {
            // The last bond wraps round to the first plus a full turn, so the arc across the -π/π
            // cut is counted. Example: bonds at 0 and π/2 give arcs of π/2 and 3π/2, so start
            // becomes π/2 and gap 3π/2.
            double next = i + 1 < bonds.length ? bonds[i + 1] : bonds[0] + 2 * Math.PI;
            // The first arc is always taken and a later one only if strictly wider, so on ties the
            // earliest wins.
            if (i == 0 || next - bonds[i] > gap) {
                start = bonds[i];
                gap = next - bonds[i];
            }
        }
        double[] angles = new double[count];
        for (int i = 0; i < count; i++) {
            // With bonds the gap is cut into count+1 parts so no hydrogen lands on a bond: with
            // the arc above and count 2 the angles are π and 3π/2. With no bonds the full turn is
            // cut into count parts, so count 4 gives π/2, π, 3π/2 and 2π.
            angles[i] = start + gap * (i + 1) / (bonds.length == 0 ? count : count + 1);
        }
        return angles;
    }

    /** The mean bond length of the molecule, 1 when it has no bonds. */
    private static double bondLength(final Molecule molecule) {
        double sum = 0;
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolAtom a1 = molecule.getBond(i).getAtom1();
            MolAtom a2 = molecule.getBond(i).getAtom2();
            sum += Math.hypot(Math.hypot(a1.getX() - a2.getX(), a1.getY() - a2.getY()), a1.getZ() - a2.getZ());
        }
        // Also 1 when every bond has zero length, as when the atoms lack coordinates, so the
        // hydrogens are not placed on their atom.
        return sum > 0 ? sum / molecule.getBondCount() : 1;
    }
}
