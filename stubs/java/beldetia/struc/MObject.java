/*
 * Stand-in for the maker's beldetia.struc.MObject (not served by any registry): an object of a document.
 */
package beldetia.struc;

public class MObject {
    public boolean isInternalSelectable() {
        return false;
    }
}
