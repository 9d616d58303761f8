package beldetia.standardizer.advancedactions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Defines the create group action: contracts the fragments matching the group definitions
 * into abbreviated groups.
 */
@StandardizerActionInfo(
    name              = "Create Group",
    actionStringToken = "creategroup",
    iconPath          = "/beldetia/standardizer/actions/icons/create_group24.png",
    helpText          = "Creates abbreviated groups from the fragments matching the group definitions",
    xmlToken          = "CreateGroup",
    editorClassName   = "beldetia.standardizer.actions.editors.CreateGroupActionEditor",
    description       = "Creates abbreviated groups in the molecule",
    tags              = "Group"
)
@PublicAPI
public class CreateGroupAction extends AbstractStandardizerAction {

    /** Name of the property change fired when the group list changes. */
    public static final String GROUP_LIST = "grouplist";

    @Persistent(alias = "GroupDefinition", format = "abbrevgroup")
    private List<GroupDefinition> groups = new ArrayList<GroupDefinition>();

    /**
     * Create group action constructor with initial parameters.
     */
    public CreateGroupAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        throw new UnsupportedOperationException("create group");
    }

    public void addGroup(final GroupDefinition group) {
        groups.add(group);
        fireGroupListChange();
    }

    /**
     * Adds a default abbreviated group by its abbreviation (its structure is not given).
     *
     * @param abbreviation the abbreviation of the group
     */
    public void addGroup(final String abbreviation) {
        addGroup(new GroupDefinition(abbreviation, null));
    }

    public GroupDefinition get(final int index) {
        return groups.get(index);
    }

    public void set(final int index, final GroupDefinition group) {
        groups.set(index, group);
        fireGroupListChange();
    }

    public void setMolecule(final int index, final Molecule molecule) {
        groups.get(index).setOriginal(molecule);
        fireGroupListChange();
    }

    /**
     * @return the group definitions (a copy of the list)
     */
    public List<GroupDefinition> getGroupList() {
        return new ArrayList<GroupDefinition>(groups);
    }

    public void removeGroup(final GroupDefinition group) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == group) {
                groups.remove(i);
                fireGroupListChange();
                return;
            }
        }
    }

    public void removeAllGroups() {
        groups.clear();
        fireGroupListChange();
    }

    private void fireGroupListChange() {
        support.firePropertyChange(GROUP_LIST, null, getGroupList());
    }

    @Override
    public CreateGroupAction clone() throws CloneNotSupportedException {
        final CreateGroupAction clone = (CreateGroupAction) super.clone();
        clone.groups = new ArrayList<GroupDefinition>();
        for (GroupDefinition group : groups) {
            clone.groups.add(group.clone());
        }
        return clone;
    }
}
