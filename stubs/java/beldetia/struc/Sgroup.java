/*
 * Stand-in for the maker's beldetia.struc.Sgroup (not served by any registry):
 * a named set of atoms of a molecule (superatom, data, generic group), with parent and child groups.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class Sgroup {
    /** S-group types. */
    public static final int ST_SUPERATOM = 0;
    public static final int ST_GENERIC = 1;
    public static final int ST_DATA = 2;

    private final int type;
    private String subscript;
    private Sgroup parent;
    final List<Sgroup> children = new ArrayList<Sgroup>();
    final List<MolAtom> atoms = new ArrayList<MolAtom>();

    public Sgroup(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public Sgroup getParentSgroup() {
        return parent;
    }

    public void setParentSgroup(Sgroup parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null && !parent.children.contains(this)) {
            parent.children.add(this);
        }
    }

    public int getChildSgroupCount() {
        return children.size();
    }

    public Sgroup getChildSgroup(int i) {
        return children.get(i);
    }

    public void add(MolAtom atom) {
        if (!atoms.contains(atom)) {
            atoms.add(atom);
        }
    }

    public void removeAtom(MolAtom atom) {
        atoms.remove(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /** A copy of this group (without parent and children) on the given atoms. */
    public Sgroup cloneSgroup(List<MolAtom> newAtoms) {
        Sgroup s = newInstance();
        s.subscript = subscript;
        s.atoms.addAll(newAtoms);
        return s;
    }

    protected Sgroup newInstance() {
        return new Sgroup(type);
    }
}
