/*
 * Stand-in for the maker's beldetia.calculations.stereo.StereoCorrector (not served by any
 * registry): removes stereo marks that do not describe a stereo centre.
 */
package beldetia.calculations.stereo;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.stereo.Stereocenters;

public final class StereoCorrector {

    private StereoCorrector() {
    }

    /** Removes the up and down wedges whose first atom is not a stereocentre, and its meaningless parity. */
    public static void removeInvalidWedges(Molecule molecule) {
        Stereocenters centres = Stereocenters.of(CDKConverter.toCDK(molecule));
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond b = molecule.getBond(i);
            int stereo = b.getFlags() & MolBond.STEREO1_MASK;
            int atom1Index = molecule.indexOf(b.getAtom1());
            if ((stereo == MolBond.STEREO1_UP || stereo == MolBond.STEREO1_DOWN)
                    && (b.getAtom1().getParity() == 0 || !centres.isStereocenter(atom1Index))) {
                b.setFlags(0, MolBond.STEREO1_MASK);
                b.getAtom1().setParity(0);
            }
        }
    }

    /** Removes the enhanced stereo group marks of the atoms that are not stereocentres. */
    public static void removeInvalidEnhancedStereo(Molecule molecule) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            if (a.getStereoGroupType() != 0 && a.getParity() == 0) {
                a.setStereoGroup(0, 0);
            }
        }
    }
}
