/*
 * Stand-in for the maker's beldetia.struc.Molecule (not served by any registry):
 * an own in-memory molecule graph of atoms, bonds and S-groups, with properties and the
 * absolute-stereo (chiral) flag. Atoms keep their identity while the molecule is edited.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Molecule implements Cloneable {
    protected List<MolAtom> atoms = new ArrayList<MolAtom>();
    protected List<MolBond> bonds = new ArrayList<MolBond>();
    protected List<Sgroup> sgroups = new ArrayList<Sgroup>();
    protected Map<String, String> properties = new LinkedHashMap<String, String>();
    private boolean absStereo;
    private boolean guiContracted;
    private int dim;
    private String name = "";
    private String smarts;

    public Molecule() {
    }

    // ---- atoms and bonds

    public void add(MolAtom atom) {
        if (atom.parent != this || !atoms.contains(atom)) {
            atoms.add(atom);
            atom.parent = this;
        }
    }

    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[0]);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public int indexOf(MolAtom atom) {
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.get(i) == atom) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(MolBond bond) {
        for (int i = 0; i < bonds.size(); i++) {
            if (bonds.get(i) == bond) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(MolAtom atom) {
        return indexOf(atom) >= 0;
    }

    /** Removes an atom with its bonds; it is also taken out of the S-groups. */
    public void removeAtom(MolAtom atom) {
        int i = indexOf(atom);
        if (i >= 0) {
            removeAtom(i);
        }
    }

    public void removeAtom(int i) {
        MolAtom atom = atoms.get(i);
        for (MolBond b : new ArrayList<MolBond>(atom.bonds)) {
            removeBond(b);
        }
        atoms.remove(i);
        for (Sgroup s : sgroups) {
            s.removeAtom(atom);
        }
        if (atom.parent == this) {
            atom.parent = null;
        }
    }

    public void removeBond(MolBond bond) {
        bonds.remove(bond);
        bond.getAtom1().bonds.remove(bond);
        bond.getAtom2().bonds.remove(bond);
    }

    /** Removes all atoms, bonds and S-groups; properties and flags stay. */
    public void removeAll() {
        for (MolAtom a : atoms) {
            a.bonds.clear();
            if (a.parent == this) {
                a.parent = null;
            }
        }
        atoms.clear();
        bonds.clear();
        sgroups.clear();
    }

    /** Removes the structure and its flags; the properties (data fields) stay. */
    public void clear() {
        removeAll();
        absStereo = false;
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    /**
     * Adds the atoms, bonds and S-groups of the other molecule to this one (the same objects).
     */
    public void fuse(Molecule other) {
        if (other == this) {
            return;
        }
        for (MolAtom a : other.atoms) {
            atoms.add(a);
            a.parent = this;
        }
        bonds.addAll(other.bonds);
        sgroups.addAll(other.sgroups);
        absStereo |= other.absStereo;
        dim = Math.max(dim, other.dim);
    }

    // ---- S-groups

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    public void addSgroup(Sgroup sgroup) {
        if (!sgroups.contains(sgroup)) {
            sgroups.add(sgroup);
        }
    }

    /** Removes the S-group (its atoms stay); its children get its parent. */
    public void ungroupSgroup(Sgroup sgroup) {
        sgroups.remove(sgroup);
        Sgroup parent = sgroup.getParentSgroup();
        for (Sgroup child : new ArrayList<Sgroup>(sgroup.children)) {
            child.setParentSgroup(parent);
        }
        sgroup.setParentSgroup(null);
    }

    public void ungroupSgroup(Sgroup sgroup, int options) {
        ungroupSgroup(sgroup);
    }

    /** Ungroups the S-groups of the given type. */
    public void ungroupSgroups(int type) {
        for (Sgroup s : getSgroupArray()) {
            if (s.getType() == type) {
                ungroupSgroup(s);
            }
        }
    }

    public boolean isGUIContracted() {
        return guiContracted;
    }

    public void setGUIContracted(boolean contracted) {
        this.guiContracted = contracted;
    }

    // ---- properties and flags

    public Map<String, String> properties() {
        return properties;
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    /** Dimension of the coordinates: 0 (none), 2 or 3. */
    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /** The SMARTS text this molecule was read from (a query), or null. */
    public String getSmarts() {
        return smarts;
    }

    public void setSmarts(String smarts) {
        this.smarts = smarts;
    }

    /** The document that holds the molecule; a molecule read from a file has none. */
    public MDocument getDocument() {
        return null;
    }

    // ---- graph properties

    /** Number of connected components. */
    public int getFragCount(int options) {
        int[] ids = getFragIds();
        int max = -1;
        for (int id : ids) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Component index of each atom. */
    public int[] getFragIds() {
        int[] ids = new int[atoms.size()];
        Arrays.fill(ids, -1);
        Map<MolAtom, Integer> index = indexMap();
        int frag = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0) {
                continue;
            }
            List<MolAtom> stack = new ArrayList<MolAtom>();
            stack.add(atoms.get(i));
            ids[i] = frag;
            while (!stack.isEmpty()) {
                MolAtom a = stack.remove(stack.size() - 1);
                for (MolBond b : a.bonds) {
                    Integer j = index.get(b.getOtherAtom(a));
                    if (j != null && ids[j] < 0) {
                        ids[j] = frag;
                        stack.add(atoms.get(j));
                    }
                }
            }
            frag++;
        }
        return ids;
    }

    /** Atom to index, by identity. */
    public Map<MolAtom, Integer> indexMap() {
        Map<MolAtom, Integer> index = new IdentityHashMap<MolAtom, Integer>();
        for (int i = 0; i < atoms.size(); i++) {
            index.put(atoms.get(i), i);
        }
        return index;
    }

    /** The molecular weight (implicit hydrogens included), by CDK. */
    public double getMass() {
        return AtomContainerManipulator.getMass(CDKConverter.toCDK(this));
    }

    public int getTotalCharge() {
        int charge = 0;
        for (MolAtom a : atoms) {
            charge += a.getCharge();
        }
        return charge;
    }

    /**
     * A graph invariant that changes whenever the structure (atoms, bonds, charges, hydrogens,
     * isotopes, maps, labels, stereo, coordinates, S-groups, flags) does.
     */
    public long getGrinvCC() {
        Map<MolAtom, Integer> index = indexMap();
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName()).append(absStereo).append(dim).append('|');
        for (MolAtom a : atoms) {
            sb.append(a.getAtno()).append(',').append(a.getCharge()).append(',').append(a.getImplicitHcount())
              .append(',').append(a.getMassno()).append(',').append(a.getRadical()).append(',')
              .append(a.getAtomMap()).append(',').append(a.getExtraLabel()).append(',').append(a.getAliasstr())
              .append(',').append(a.getParity()).append(',').append(a.getStereoGroupType()).append(',')
              .append(a.getStereoGroupNumber()).append(',').append(Math.round(a.getX() * 1000)).append(',')
              .append(Math.round(a.getY() * 1000)).append(',').append(Math.round(a.getZ() * 1000)).append(';');
        }
        for (MolBond b : bonds) {
            sb.append(index.get(b.getAtom1())).append('-').append(index.get(b.getAtom2())).append(',')
              .append(b.getType()).append(',').append(b.getFlags()).append(',').append(b.getStereo2()).append(';');
        }
        for (Sgroup s : sgroups) {
            sb.append(s.getType()).append(s.getSubscript()).append(s.atoms.size());
            if (s instanceof beldetia.struc.sgroup.Expandable) {
                sb.append(((beldetia.struc.sgroup.Expandable) s).isExpanded());
            }
            sb.append(';');
        }
        long h = 1125899906842597L;
        for (int i = 0; i < sb.length(); i++) {
            h = 31 * h + sb.charAt(i);
        }
        return h;
    }

    /** Adds the graph invariants of the molecules of each list (reactants, R-group members, ...) to h. */
    static long getGrinvCC(long h, List<List<Molecule>> lists) {
        for (List<Molecule> list : lists) {
            h = 31 * h + 7;
            for (Molecule m : list) {
                h = 31 * h + m.getGrinvCC();
            }
        }
        return h;
    }

    /** Sets or clears the valence error flag of every atom; implicit hydrogen counts are computed anew. */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.keptH = -1;
            a.valenceCheck();
        }
    }

    // ---- copies

    /** A deep copy: new atoms, bonds and S-groups. */
    public Molecule cloneMolecule() {
        Molecule m = newInstance();
        copyTo(m);
        return m;
    }

    @Override
    public Molecule clone() {
        return cloneMolecule();
    }

    protected Molecule newInstance() {
        return new Molecule();
    }

    /** Copies this molecule's content into the given (empty) molecule; returns the atom map. */
    protected Map<MolAtom, MolAtom> copyTo(Molecule m) {
        Map<MolAtom, MolAtom> map = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            map.put(a, c);
            m.add(c);
        }
        for (MolBond b : bonds) {
            MolBond c = b.cloneBond(map.get(b.getAtom1()), map.get(b.getAtom2()));
            if (b.getStereo2() != 0) {
                c.setStereo2(b.getStereo2(), map.get(b.getStereoRef1()), map.get(b.getStereoRef2()));
            }
            m.add(c);
        }
        Map<Sgroup, Sgroup> smap = new HashMap<Sgroup, Sgroup>();
        for (Sgroup s : sgroups) {
            List<MolAtom> sa = new ArrayList<MolAtom>();
            for (MolAtom a : s.atoms) {
                if (map.containsKey(a)) {
                    sa.add(map.get(a));
                }
            }
            Sgroup c = s.cloneSgroup(sa);
            smap.put(s, c);
            m.sgroups.add(c);
        }
        for (Sgroup s : sgroups) {
            if (s.getParentSgroup() != null && smap.containsKey(s.getParentSgroup())) {
                smap.get(s).setParentSgroup(smap.get(s.getParentSgroup()));
            }
        }
        m.properties.putAll(properties);
        m.absStereo = absStereo;
        m.guiContracted = guiContracted;
        m.dim = dim;
        m.name = name;
        m.smarts = smarts;
        return map;
    }

    // ---- chemistry

    /** Aromatization methods of aromatize(int). */
    public static final int AROM_GENERAL = 0;
    public static final int AROM_BASIC = 1;
    public static final int AROM_LOOSE = 2;

    /** Aromatizes by the given method (AROM_BASIC, AROM_GENERAL or AROM_LOOSE), see AromaticityModels. */
    public void aromatize(int method) {
        AromaticityModels.aromatize(this, method);
    }

    /** Turns the aromatic bonds into a Kekule form; a molecule that has none is left as it is. */
    public void dearomatize() {
        AromaticityModels.dearomatize(this);
    }

    /** Places the wedges anew from the atom parities, see WedgePlacer. */
    public void stereoClean() {
        WedgePlacer.stereoClean(this);
    }

    /** Expands the expandable (superatom) S-groups. */
    public void expandSgroups() {
        for (Sgroup s : sgroups) {
            if (s instanceof beldetia.struc.sgroup.Expandable) {
                ((beldetia.struc.sgroup.Expandable) s).expand(0);
            }
        }
    }
}
