/*
 * Stand-in for the maker's beldetia.util.abbrevgroup.AbbrevGroupStorage (not served by any
 * registry): the store of abbreviated groups read from a resource. Only the members that the
 * project calls; the group data are filled in by the salts/groups work.
 */
package beldetia.util.abbrevgroup;

public class AbbrevGroupStorage {
    private final String resourcePath;
    private boolean userAbbreviationsAllowed;

    /** @param resourcePath class path resource of the group definitions */
    public AbbrevGroupStorage(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setUserAbbreviationsAllowed(boolean allowed) {
        this.userAbbreviationsAllowed = allowed;
    }

    public void prepareLoading() {
    }

    public void startPreload() {
    }

    public void joinPreload() throws InterruptedException {
    }
}
