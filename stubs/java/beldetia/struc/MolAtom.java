/*
 * Stand-in for the maker's beldetia.struc.MolAtom (not served by any registry):
 * an atom of the own in-memory molecule graph of stubs/. An atom object keeps its
 * identity while a molecule is edited; Changes maps indexes by it.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.config.Elements;

public class MolAtom {
    /** Atom numbers of the special atoms: any atom, pseudo atom, R-group atom, ... */
    public static final int ANY = 130;
    public static final int PSEUDO = 137;
    public static final int RGROUP = 138;
    /** Flag set by valenceCheck when the atom has a valence error. */
    public static final int VALENCE_ERROR = 0x8000;
    /** Tetrahedral parity, see getParity. */
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    /** Enhanced stereo group types. */
    public static final int STGRP_ABS = 1;
    public static final int STGRP_OR = 2;
    public static final int STGRP_AND = 3;

    private int atno;
    private int charge;
    private int massno;
    private int radical;
    private int fixedH = -1;
    /** The hydrogen count kept from before a charge change, until the molecule's valence check. */
    int keptH = -1;
    private String isotopeSymbol;
    private int atomMap;
    private String extraLabel;
    private String aliasstr;
    private int flags;
    private int parity;
    private int stereoGroupType;
    private int stereoGroupNumber;
    private double x, y, z;
    Molecule parent;
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public String getSymbol() {
        if (atno == 1 && isotopeSymbol != null) {
            return isotopeSymbol;
        }
        if (atno == PSEUDO || atno == RGROUP || atno == ANY) {
            return aliasstr != null ? aliasstr : atno == ANY ? "*" : "R";
        }
        return Elements.ofNumber(atno).symbol();
    }

    /** The atomic number of an element symbol; 0 for an unknown one. */
    public static int numOf(String symbol) {
        return Elements.ofString(symbol).number();
    }

    /** The label of a pseudo atom or the text of an R-group atom. */
    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public int getCharge() {
        return charge;
    }

    /** A new charge leaves the implicit hydrogen count as it was until Molecule.valenceCheck. */
    public void setCharge(int charge) {
        if (charge != this.charge && parent != null && fixedH < 0 && keptH < 0) {
            keptH = getImplicitHcount();
        }
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    /** The symbol of a hydrogen isotope: "D" or "T", or null for H (written 2H, 3H). */
    public String getIsotopeSymbol() {
        return isotopeSymbol;
    }

    public void setIsotopeSymbol(String isotopeSymbol) {
        this.isotopeSymbol = isotopeSymbol;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Tetrahedral parity: looking from the first ligand (in bond order), the other ligands
     * (implicit hydrogen last) run anticlockwise (PARITY_ODD) or clockwise (PARITY_EVEN); 0: none.
     */
    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    public void setStereoGroup(int type, int number) {
        this.stereoGroupType = type;
        this.stereoGroupNumber = number;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Molecule getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    /** Number of explicit hydrogen atoms bonded to this atom. */
    public int getExplicitHcount() {
        int n = 0;
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this).atno == 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Implicit hydrogen count: the one set by setImplicitHcount, otherwise what the
     * lowest allowed valence leaves free.
     */
    public int getImplicitHcount() {
        if (fixedH >= 0) {
            return fixedH;
        }
        return keptH >= 0 ? keptH : Math.max(0, defaultImplicitHcount());
    }

    /** Fixes the implicit hydrogen count; a negative value returns to the valence rules. */
    public void setImplicitHcount(int count) {
        fixedH = count < 0 ? -1 : count;
        keptH = -1;
    }

    /** Whether the implicit hydrogen count is fixed rather than computed. */
    public boolean isImplicitHFixed() {
        return fixedH >= 0;
    }

    /** The hydrogen count that the valence rules give; negative when the valence is exceeded. */
    public int defaultImplicitHcount() {
        int[] valences = allowedValences();
        if (valences.length == 0) {
            return 0;
        }
        int sum = bondOrderSum() + Math.abs(radical);
        for (int v : valences) {
            if (v >= sum) {
                return v - sum;
            }
        }
        return valences[valences.length - 1] - sum;
    }

    /** Sum of the bond orders; aromatic bonds count as one, plus one for the atom. */
    public int bondOrderSum() {
        int sum = 0;
        int aromatic = 0;
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                aromatic++;
            } else {
                sum += b.getType();
            }
        }
        return sum + aromatic + (aromatic > 0 ? 1 : 0);
    }

    /** The valences allowed for this element and charge, lowest first; empty when any goes. */
    public int[] allowedValences() {
        int group = group(atno);
        if (group == 0) {
            return atno == 1 ? (charge == 0 ? new int[] {1} : new int[] {0}) : new int[0];
        }
        int g = group - charge;
        if (g < 13 || g > 18) {
            return g == 12 ? new int[] {0} : new int[0];
        }
        int v = g == 13 ? 3 : 18 - g;
        boolean hyper = period(atno) >= 3 && g > 14;
        int n = hyper ? (g - 14) + 1 : 1;
        if (g == 18) {
            return new int[] {0};
        }
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = v + 2 * i;
        }
        return result;
    }

    private static int group(int atno) {
        switch (atno) {
            case 5: case 13: case 31: case 49: case 81: return 13;
            case 6: case 14: case 32: case 50: case 82: return 14;
            case 7: case 15: case 33: case 51: case 83: return 15;
            case 8: case 16: case 34: case 52: case 84: return 16;
            case 9: case 17: case 35: case 53: case 85: return 17;
            case 2: case 10: case 18: case 36: case 54: case 86: return 18;
            default: return 0;
        }
    }

    private static int period(int atno) {
        return atno <= 2 ? 1 : atno <= 10 ? 2 : atno <= 18 ? 3 : atno <= 36 ? 4 : atno <= 54 ? 5 : 6;
    }

    /** Sets or clears the VALENCE_ERROR flag. */
    public void valenceCheck() {
        boolean error = false;
        int[] valences = allowedValences();
        if (valences.length > 0) {
            int total = bondOrderSum() + Math.abs(radical) + (fixedH >= 0 ? fixedH : 0);
            error = total > valences[valences.length - 1]
                    || (fixedH < 0 && defaultImplicitHcount() < 0);
        }
        flags = error ? flags | VALENCE_ERROR : flags & ~VALENCE_ERROR;
    }

    /**
     * Whether this is an explicit hydrogen that can be made implicit: a plain hydrogen
     * with one single bond, no charge, isotope (unless allowed by the options), map or stereo bond.
     * @param options bit 0x4000 set: isotopes (deuterium, tritium) are not implicitizable
     */
    public boolean isImplicitizableH(int options) {
        if (atno != 1 || charge != 0 || bonds.size() != 1 || atomMap != 0 || radical != 0) {
            return false;
        }
        if (massno != 0 && (options & 0x4000) != 0) {
            return false;
        }
        MolBond b = bonds.get(0);
        return b.getType() == 1 && (b.getFlags() & MolBond.STEREO1_MASK) == 0;
    }

    /** A copy of this atom, without bonds. */
    public MolAtom cloneAtom() {
        MolAtom a = new MolAtom(atno, x, y, z);
        a.charge = charge;
        a.massno = massno;
        a.radical = radical;
        a.fixedH = fixedH;
        a.keptH = keptH;
        a.isotopeSymbol = isotopeSymbol;
        a.atomMap = atomMap;
        a.extraLabel = extraLabel;
        a.aliasstr = aliasstr;
        a.flags = flags;
        a.parity = parity;
        a.stereoGroupType = stereoGroupType;
        a.stereoGroupNumber = stereoGroupNumber;
        return a;
    }
}
