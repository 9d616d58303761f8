package beldetia.standardizer.advancedactions;

import beldetia.standardizer.actions.StandardizerUtility;
import beldetia.standardizer.configuration.ConfigurationIOUtility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        final Map<String, String> groups;
        try {
            groups = StandardizerUtility.getDefaultAbbrevgroups().getAbbrevGroups();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        final List<GroupDefinition> result = new ArrayList<GroupDefinition>();
        for (Map.Entry<String, String> group : groups.entrySet()) {
            result.add(new GroupDefinition(group.getKey(), ConfigurationIOUtility.decodeMolecule(group.getValue(), "abbrevgroup")));
        }
        return result;
    }
}
