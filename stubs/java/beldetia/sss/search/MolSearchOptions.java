/*
 * Stand-in for the maker's beldetia.sss.search.MolSearchOptions (not served by any registry):
 * structure search options, written and read in a space separated key:value form, e.g.
 * "type:sub exactBondMatching:y exactQueryAtomMatching:n undefinedRAtom:g".
 */
package beldetia.sss.search;

public class MolSearchOptions {
    /** Search type: the query is a substructure of the target. */
    public static final int SUBSTRUCTURE = 2;
    /** Search type: the query matches whole fragments of the target. */
    public static final int FULL_FRAGMENT = 7;
    /** An undefined R atom of the query matches any group (the default). */
    public static final int UNDEF_R_MATCHING_GROUP = 0;
    /** An undefined R atom of the query matches only an undefined R atom. */
    public static final int UNDEF_R_MATCHING_UNDEF_R = 1;

    private int searchType;
    private boolean exactBondMatching;
    private boolean exactQueryAtomMatching;
    private int undefinedRAtom = UNDEF_R_MATCHING_GROUP;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public boolean isExactBondMatching() {
        return exactBondMatching;
    }

    public void setExactBondMatching(boolean exactBondMatching) {
        this.exactBondMatching = exactBondMatching;
    }

    public boolean isExactQueryAtomMatching() {
        return exactQueryAtomMatching;
    }

    public void setExactQueryAtomMatching(boolean exactQueryAtomMatching) {
        this.exactQueryAtomMatching = exactQueryAtomMatching;
    }

    public int getUndefinedRAtom() {
        return undefinedRAtom;
    }

    public void setUndefinedRAtom(int undefinedRAtom) {
        this.undefinedRAtom = undefinedRAtom;
    }

    /**
     * Sets the options named in the string (the form {@link #toString()} writes); options not named
     * keep their values. Keys: type (sub, ffrag or a number), exactBondMatching and
     * exactQueryAtomMatching (y or n), undefinedRAtom (g, u or a number).
     *
     * @throws IllegalArgumentException for an unknown key or value
     */
    public void setOptions(String options) {
        if (options == null) {
            return;
        }
        for (String token : options.trim().split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            int colon = token.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Search option without value: " + token);
            }
            String key = token.substring(0, colon);
            String value = token.substring(colon + 1);
            if (key.equalsIgnoreCase("type")) {
                searchType = parseType(value);
            } else if (key.equalsIgnoreCase("exactBondMatching")) {
                exactBondMatching = parseBoolean(token, value);
            } else if (key.equalsIgnoreCase("exactQueryAtomMatching")) {
                exactQueryAtomMatching = parseBoolean(token, value);
            } else if (key.equalsIgnoreCase("undefinedRAtom")) {
                undefinedRAtom = parseUndefinedRAtom(value);
            } else {
                throw new IllegalArgumentException("Unknown search option: " + token);
            }
        }
    }

    private static int parseType(String value) {
        if (value.equalsIgnoreCase("sub")) {
            return SUBSTRUCTURE;
        }
        if (value.equalsIgnoreCase("ffrag")) {
            return FULL_FRAGMENT;
        }
        return parseInt("type", value);
    }

    private static int parseUndefinedRAtom(String value) {
        if (value.equalsIgnoreCase("g")) {
            return UNDEF_R_MATCHING_GROUP;
        }
        if (value.equalsIgnoreCase("u")) {
            return UNDEF_R_MATCHING_UNDEF_R;
        }
        return parseInt("undefinedRAtom", value);
    }

    private static int parseInt(String key, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid value of search option " + key + ": " + value);
        }
    }

    private static boolean parseBoolean(String token, String value) {
        if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("n") || value.equalsIgnoreCase("false")) {
            return false;
        }
        throw new IllegalArgumentException("Invalid search option value: " + token);
    }

    @Override
    public String toString() {
        String type = searchType == SUBSTRUCTURE ? "sub"
                : searchType == FULL_FRAGMENT ? "ffrag" : String.valueOf(searchType);
        String rAtom = undefinedRAtom == UNDEF_R_MATCHING_GROUP ? "g"
                : undefinedRAtom == UNDEF_R_MATCHING_UNDEF_R ? "u" : String.valueOf(undefinedRAtom);
        return "type:" + type
                + " exactBondMatching:" + (exactBondMatching ? "y" : "n")
                + " exactQueryAtomMatching:" + (exactQueryAtomMatching ? "y" : "n")
                + " undefinedRAtom:" + rAtom;
    }
}
