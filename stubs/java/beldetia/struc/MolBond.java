/*
 * Stand-in for the maker's beldetia.struc.MolBond (not served by any registry):
 * a bond of the own in-memory molecule graph of stubs/.
 */
package beldetia.struc;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.stereo.Stereocenters;

public class MolBond {
    /** Bond type of an aromatic bond. */
    public static final int AROMATIC = 4;
    /** Stereo flags (getFlags): wedge up, wedge down, wiggly (either). */
    public static final int STEREO1_UP = 0x40;
    public static final int STEREO1_DOWN = 0x80;
    public static final int STEREO1_WAVY = STEREO1_UP | STEREO1_DOWN;
    public static final int STEREO1_MASK = STEREO1_WAVY;
    /** Double bond drawn crossed: cis/trans unspecified. */
    public static final int CTUNSPEC = 0x100;
    /** Double bond stereo (getStereo2): none, cis, trans of the reference ligands. */
    public static final int CIS = 1;
    public static final int TRANS = 2;

    private MolAtom atom1;
    private MolAtom atom2;
    private int type;
    private int flags;
    private int stereo2;
    private MolAtom ref1;
    private MolAtom ref2;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this(atom1, atom2, 1);
    }

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom == atom2 ? atom1 : null;
    }

    /** Swaps the two ends (a wedge starts at atom 1). */
    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags, int mask) {
        this.flags = (this.flags & ~mask) | (flags & mask);
    }

    /** Cis/trans stereo of a double bond, relative to the reference ligands. */
    public int getStereo2() {
        return stereo2;
    }

    /**
     * The cis/trans stereo of this double bond: CIS or TRANS when set, CIS|TRANS when it is a
     * stereo double bond (by its constitution, CDK's Stereocenters) without one, 0 otherwise.
     */
    public int calcStereo2() {
        Molecule mol = atom1.getParent();
        if (stereo2 != 0 || type != 2 || mol == null || !mol.contains(atom2)) {
            return type == 2 ? stereo2 : 0;
        }
        IAtomContainer ac = CDKConverter.toCDK(mol);
        Stereocenters centers = Stereocenters.of(ac);
        Cycles.markRingAtomsAndBonds(ac);
        // a double bond in a ring of fewer than 8 atoms can only be cis
        return centers.isStereocenter(mol.indexOf(atom1)) && centers.isStereocenter(mol.indexOf(atom2))
                && Cycles.smallRingSize(ac.getBond(mol.indexOf(this)), 7) == 0 ? CIS | TRANS : 0;
    }

    public MolAtom getStereoRef1() {
        return ref1;
    }

    public MolAtom getStereoRef2() {
        return ref2;
    }

    /**
     * Sets the cis/trans stereo of a double bond.
     * @param stereo 0, CIS or TRANS
     * @param ref1 a ligand of atom 1 (not atom 2)
     * @param ref2 a ligand of atom 2 (not atom 1)
     */
    public void setStereo2(int stereo, MolAtom ref1, MolAtom ref2) {
        this.stereo2 = stereo;
        this.ref1 = stereo == 0 ? null : ref1;
        this.ref2 = stereo == 0 ? null : ref2;
    }

    public boolean isAromatic() {
        return type == AROMATIC;
    }

    /** Copies the properties of this bond onto a new bond between the given atoms. */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = new MolBond(a1, a2, type);
        b.flags = flags;
        b.stereo2 = stereo2;
        return b;
    }
}
