/*
 * Stand-in for the maker's beldetia.sss.search.SearchException (not served by any registry):
 * a structure search failed.
 */
package beldetia.sss.search;

public class SearchException extends Exception {
    private static final long serialVersionUID = 1L;

    public SearchException(String message) {
        super(message);
    }
}
