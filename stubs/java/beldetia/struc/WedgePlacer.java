/*
 * Part of the stand-in for the maker's beldetia.struc.Molecule (not served by any registry):
 * Molecule.stereoClean, which places the wedges anew from the tetrahedral parities of the
 * atoms and their 2D coordinates.
 */
package beldetia.struc;

final class WedgePlacer {

    private WedgePlacer() {
    }

    /**
     * Clears the wedges and puts one on a single bond of each tetrahedral stereocentre, starting
     * there, up or down as the parity needs; wavy bonds stay. Without 2D coordinates nothing is done.
     */
    static void stereoClean(Molecule mol) {
        if (mol.getDim() != 2) {
            return;
        }
        for (MolBond b : mol.bonds) {
            int stereo = b.getFlags() & MolBond.STEREO1_MASK;
            if (stereo == MolBond.STEREO1_UP || stereo == MolBond.STEREO1_DOWN) {
                b.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
        for (MolAtom a : mol.atoms) {
            int n = a.getBondCount();
            if (a.getParity() == 0 || n < 3 || n > 4) {
                continue;
            }
            MolBond best = null;
            int bestScore = Integer.MAX_VALUE;
            double bestVolume = 0;
            for (int k = 0; k < n; k++) {
                MolBond b = a.getBond(k);
                MolAtom o = b.getOtherAtom(a);
                double volume = volume(a, k);
                if (b.getType() != 1 || (b.getFlags() & MolBond.STEREO1_MASK) != 0 || Math.abs(volume) < 1e-6) {
                    continue;
                }
                int score = o.getAtno() == 1 ? 0 : o.getBondCount() == 1 ? 1 : o.getParity() == 0 ? 2 : 3;
                if (score < bestScore) {
                    best = b;
                    bestScore = score;
                    bestVolume = volume;
                }
            }
            if (best != null) {
                if (best.getAtom1() != a) {
                    best.swap();
                }
                // a positive volume with the ligand raised towards the viewer is clockwise (even)
                boolean up = (bestVolume > 0) == (a.getParity() == MolAtom.PARITY_EVEN);
                best.setFlags(up ? MolBond.STEREO1_UP : MolBond.STEREO1_DOWN, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * Signed volume of the ligands (an implicit hydrogen at the centre) when ligand k is raised
     * towards the viewer: positive when, seen from the first ligand, the others run clockwise.
     */
    private static double volume(MolAtom center, int k) {
        double[][] p = new double[4][];
        for (int i = 0; i < 4; i++) {
            MolAtom l = i < center.getBondCount() ? center.getLigand(i) : center;
            p[i] = new double[] {l.getX(), l.getY(), i == k ? 1 : 0};
        }
        double[] u = new double[3];
        double[] v = new double[3];
        double[] w = new double[3];
        for (int c = 0; c < 3; c++) {
            u[c] = p[1][c] - p[0][c];
            v[c] = p[2][c] - p[0][c];
            w[c] = p[3][c] - p[0][c];
        }
        return u[0] * (v[1] * w[2] - v[2] * w[1]) - u[1] * (v[0] * w[2] - v[2] * w[0]) + u[2] * (v[0] * w[1] - v[1] * w[0]);
    }
}
