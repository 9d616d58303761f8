package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods of the S-group actions.
 */
public final class SgroupUtil {

    private SgroupUtil() {
    }

    /**
     * Selects the S-groups of the given types.
     *
     * @param sgroups the S-groups
     * @param types the S-group types to keep; all S-groups are kept if none is given
     * @return the S-groups of the given types, in their original order
     */
    public static Sgroup[] filterSgroups(Sgroup[] sgroups, int... types) {
        List<Sgroup> result = new ArrayList<Sgroup>();
        if (sgroups != null) {
            for (Sgroup sgroup : sgroups) {
                if (sgroup != null && (types == null || types.length == 0 || contains(types, sgroup.getType()))) {
                    result.add(sgroup);
                }
            }
        }
        return result.toArray(new Sgroup[result.size()]);
    }

    /**
     * Collects the atoms of the S-groups (each atom once).
     *
     * @param sgroups the S-groups
     * @return the atoms of the S-groups
     */
    public static MolAtom[] getAtomsInSgroups(Sgroup[] sgroups) {
        Set<MolAtom> atoms = newAtomSet();
        if (sgroups != null) {
            for (Sgroup sgroup : sgroups) {
                if (sgroup != null) {
                    Collections.addAll(atoms, sgroup.getAtomArray());
                }
            }
        }
        return atoms.toArray(new MolAtom[atoms.size()]);
    }

    /**
     * Collects the atoms of the molecule outside the given atoms that are bonded to one of them.
     *
     * @param mol the molecule
     * @param atoms the atoms
     * @return the atoms connected to the given atoms
     */
    public static MolAtom[] getConnectedAtoms(Molecule mol, MolAtom[] atoms) {
        Set<MolAtom> inside = newAtomSet();
        Collections.addAll(inside, atoms);
        Set<MolAtom> result = newAtomSet();
        for (MolAtom atom : atoms) {
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolAtom other = atom.getBond(i).getOtherAtom(atom);
                if (other != null && !inside.contains(other) && mol.contains(other)) {
                    result.add(other);
                }
            }
        }
        return result.toArray(new MolAtom[result.size()]);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** an insertion-ordered set; atoms are compared by identity (MolAtom keeps Object.equals) */
    private static Set<MolAtom> newAtomSet() {
        return new LinkedHashSet<MolAtom>();
    }
}
