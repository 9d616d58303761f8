package beldetia.standardizer.advancedactions;

import java.io.IOException;
import java.util.List;

/**
 * Access to the default abbreviated groups of the create group action.
 */
public final class GroupList {

    private GroupList() {
    }

    /**
     * Reads the default abbreviated groups.
     *
     * @return the default group definitions
     * @throws IOException if the default groups can not be read
     */
    public static List<GroupDefinition> getDefaultAbbrevgroup() throws IOException {
        throw new UnsupportedOperationException("create group: default abbreviated groups");
    }
}
