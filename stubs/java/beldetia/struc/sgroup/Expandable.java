/*
 * Stand-in for the maker's beldetia.struc.sgroup.Expandable (not served by any registry):
 * an S-group that can be shown expanded or contracted to its abbreviation.
 */
package beldetia.struc.sgroup;

public interface Expandable {
    boolean expand(int options);

    boolean contract(int options);

    boolean isExpanded();
}
