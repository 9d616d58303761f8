/*
 * Stand-in for the maker's beldetia.struc.sgroup.SuperatomSgroup (not served by any registry):
 * an abbreviated group (such as COOH) whose atoms stay in the graph; contracted, it is shown by its subscript.
 */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;

public class SuperatomSgroup extends Sgroup implements Expandable {
    private boolean expanded = false;

    public SuperatomSgroup() {
        super(ST_SUPERATOM);
    }

    public SuperatomSgroup(String subscript) {
        this();
        setSubscript(subscript);
    }

    @Override
    public boolean expand(int options) {
        boolean changed = !expanded;
        expanded = true;
        return changed;
    }

    @Override
    public boolean contract(int options) {
        boolean changed = expanded;
        expanded = false;
        return changed;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected Sgroup newInstance() {
        SuperatomSgroup s = new SuperatomSgroup();
        s.expanded = expanded;
        return s;
    }
}
