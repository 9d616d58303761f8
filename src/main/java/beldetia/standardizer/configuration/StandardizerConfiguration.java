package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration of a standardizer: an ordered list of actions, each of which may
 * belong to named groups.
 */
@PublicAPI
public class StandardizerConfiguration {

    private final List<StandardizerAction> actions = new ArrayList<StandardizerAction>();
    private final Map<String, List<StandardizerAction>> groups = new LinkedHashMap<String, List<StandardizerAction>>();

    /**
     * Appends an action to the end of the configuration.
     *
     * @param action the action to add
     */
    public void addAction(StandardizerAction action) {
        actions.add(action);
    }

    /**
     * Removes an action (and its group memberships) from the configuration.
     *
     * @param action the action to remove
     * @return true if the action was part of the configuration
     */
    public boolean removeAction(StandardizerAction action) {
        boolean removed = removeByIdentity(actions, action);
        for (List<StandardizerAction> members : groups.values()) {
            removeByIdentity(members, action);
        }
        return removed;
    }

    /**
     * Adds the action to the given groups. The action is expected to be part of the configuration.
     *
     * @param groupNames the names of the groups
     * @param action the action
     */
    public void addActionToGroups(List<String> groupNames, StandardizerAction action) {
        for (String name : groupNames) {
            List<StandardizerAction> members = groups.get(name);
            if (members == null) {
                members = new ArrayList<StandardizerAction>();
                groups.put(name, members);
            }
            if (indexOf(members, action) < 0) {
                members.add(action);
            }
        }
    }

    /**
     * Returns all actions in configuration order.
     *
     * @return a copy of the action list
     */
    public List<StandardizerAction> getActions() {
        return new ArrayList<StandardizerAction>(actions);
    }

    /**
     * Returns the actions belonging to at least one of the given groups, in configuration order.
     *
     * @param groupNames the group names; null or empty for all actions
     * @return the selected actions
     */
    public List<StandardizerAction> getActions(String[] groupNames) {
        if (groupNames == null || groupNames.length == 0) {
            return getActions();
        }
        List<StandardizerAction> result = new ArrayList<StandardizerAction>();
        for (StandardizerAction action : actions) {
            for (String name : groupNames) {
                List<StandardizerAction> members = groups.get(name);
                if (members != null && indexOf(members, action) >= 0) {
                    result.add(action);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removes all actions and groups.
     */
    public void clear() {
        actions.clear();
        groups.clear();
    }

    /**
     * Creates a copy of this configuration with cloned actions; group membership is kept for the clones.
     *
     * @return the cloned configuration
     */
    public StandardizerConfiguration cloneConfiguration() {
        StandardizerConfiguration clone = new StandardizerConfiguration();
        Map<StandardizerAction, StandardizerAction> clones = new IdentityHashMap<StandardizerAction, StandardizerAction>();
        for (StandardizerAction action : actions) {
            StandardizerAction copy = action.cloneItem();
            if (copy == null) {
                copy = action;
            }
            clones.put(action, copy);
            clone.actions.add(copy);
        }
        for (Map.Entry<String, List<StandardizerAction>> entry : groups.entrySet()) {
            List<StandardizerAction> members = new ArrayList<StandardizerAction>();
            for (StandardizerAction action : entry.getValue()) {
                StandardizerAction copy = clones.get(action);
                members.add(copy == null ? action : copy);
            }
            clone.groups.put(entry.getKey(), members);
        }
        return clone;
    }

    private static int indexOf(List<StandardizerAction> list, StandardizerAction action) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == action) {
                return i;
            }
        }
        return -1;
    }

    private static boolean removeByIdentity(List<StandardizerAction> list, StandardizerAction action) {
        int index = indexOf(list, action);
        if (index >= 0) {
            list.remove(index);
            return true;
        }
        return false;
    }
}
