/*
 * Stand-in for the maker's beldetia.struc.RgMolecule (not served by any registry):
 * an R-group query: a root structure and the member molecules of each R-group definition.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RgMolecule extends Molecule {
    private Molecule root = new Molecule();
    private final List<Integer> rgroupIds = new ArrayList<Integer>();
    private final List<List<Molecule>> rgroups = new ArrayList<List<Molecule>>();

    public Molecule getRoot() {
        return root;
    }

    public void setRoot(Molecule root) {
        this.root = root;
    }

    /** Adds a member to the R-group definition of the given R number. */
    public void addRgroup(int rgroupId, Molecule member) {
        int i = rgroupIds.indexOf(rgroupId);
        if (i < 0) {
            rgroupIds.add(rgroupId);
            rgroups.add(new ArrayList<Molecule>());
            i = rgroupIds.size() - 1;
        }
        rgroups.get(i).add(member);
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    public int getRgroupMemberCount(int i) {
        return rgroups.get(i).size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return rgroups.get(i).get(j);
    }

    /** Removes all R-group definitions; the root stays. */
    public void removeRgroupDefinitions() {
        rgroupIds.clear();
        rgroups.clear();
    }

    @Override
    public long getGrinvCC() {
        return getGrinvCC(31 * super.getGrinvCC() + root.getGrinvCC(), rgroups);
    }

    @Override
    protected Molecule newInstance() {
        return new RgMolecule();
    }

    @Override
    public Molecule cloneMolecule() {
        RgMolecule r = (RgMolecule) super.cloneMolecule();
        r.root = root.cloneMolecule();
        for (int i = 0; i < rgroups.size(); i++) {
            for (Molecule m : rgroups.get(i)) {
                r.addRgroup(rgroupIds.get(i), m.cloneMolecule());
            }
        }
        return r;
    }
}
