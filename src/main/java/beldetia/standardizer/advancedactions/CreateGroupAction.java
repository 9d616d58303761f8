package beldetia.standardizer.advancedactions;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.StandardizerLogger;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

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

    /**
     * Contracts each part of the molecule that matches a group into a superatom S-group: the part
     * matches when elements, charges, bonds and hydrogen counts are the same and only its attachment
     * atoms (the neighbours of * in the group) have bonds to the rest, as many as the group gives them.
     * Groups without a structure are looked up in the default groups; with no groups all defaults are used.
     */
    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        final Set<MolAtom> used = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            Collections.addAll(used, sgroup.getAtomArray());
        }
        final Molecule target = molecule.cloneMolecule();
        target.aromatize(Molecule.AROM_GENERAL);
        final MolSearchOptions options = new MolSearchOptions(MolSearchOptions.SUBSTRUCTURE);
        options.setExactQueryAtomMatching(true);
        final MolSearch search = new MolSearch();
        search.setSearchOptions(options);
        search.setTarget(target);
        for (GroupDefinition group : resolveGroups()) {
            final Molecule pattern = group.getOriginal().cloneMolecule();
            // aromaticity is perceived with the attachment points, which are then left out of the query
            pattern.aromatize(Molecule.AROM_GENERAL);
            final Map<MolAtom, Integer> attachments = new IdentityHashMap<MolAtom, Integer>();
            for (MolAtom atom : pattern.getAtomArray()) {
                atom.setImplicitHcount(atom.getImplicitHcount());
                attachments.putIfAbsent(atom, 0);
                for (int i = 0; atom.getAtno() == MolAtom.ANY && i < atom.getBondCount(); i++) {
                    final MolAtom ligand = atom.getLigand(i);
                    attachments.put(ligand, attachments.containsKey(ligand) ? attachments.get(ligand) + 1 : 1);
                }
            }
            for (int i = pattern.getAtomCount() - 1; i >= 0; i--) {
                if (pattern.getAtom(i).getAtno() == MolAtom.ANY) {
                    pattern.removeAtom(i);
                }
            }
            if (pattern.isEmpty()) {
                continue;
            }
            search.setQuery(pattern);
            final int[][] hits;
            try {
                hits = search.findAll();
            } catch (SearchException e) {
                throw new IllegalArgumentException(e);
            }
            // every mapping: the attachment atoms of another one of the same atoms may be the right ones
            for (int[] match : hits == null ? new int[0][] : hits) {
                final List<MolAtom> atoms = new ArrayList<MolAtom>();
                for (int index : match) {
                    atoms.add(molecule.getAtom(index));
                }
                boolean matches = true;
                for (int i = 0; i < match.length && matches; i++) {
                    final MolAtom atom = atoms.get(i);
                    int external = 0;
                    for (int j = 0; j < atom.getBondCount(); j++) {
                        external += atoms.contains(atom.getLigand(j)) ? 0 : 1;
                    }
                    matches = !used.contains(atom) && external == attachments.get(pattern.getAtom(i));
                }
                if (matches) {
                    final SuperatomSgroup sgroup = new SuperatomSgroup(group.getAbbreviation());
                    for (MolAtom atom : atoms) {
                        sgroup.add(atom);
                    }
                    sgroup.contract(0);
                    molecule.addSgroup(sgroup);
                    used.addAll(atoms);
                    changes.setModified(true);
                }
            }
        }
        return changes;
    }

    /** The groups with their structures: those without one taken from the defaults by abbreviation. */
    private List<GroupDefinition> resolveGroups() {
        final List<GroupDefinition> result = new ArrayList<GroupDefinition>();
        List<GroupDefinition> defaults = Collections.emptyList();
        boolean useDefaults = groups.isEmpty();
        for (GroupDefinition group : groups) {
            useDefaults |= group.getOriginal() == null;
        }
        try {
            if (useDefaults) {
                defaults = GroupList.getDefaultAbbrevgroup();
            }
        } catch (IOException e) {
            StandardizerLogger.getLogger().log(Level.SEVERE, "Default abbreviated groups can not be read", e);
        }
        if (groups.isEmpty()) {
            return defaults;
        }
        for (GroupDefinition group : groups) {
            if (group.getOriginal() != null) {
                result.add(group);
                continue;
            }
            for (GroupDefinition defaultGroup : defaults) {
                if (defaultGroup.getAbbreviation().equals(group.getAbbreviation())) {
                    result.add(defaultGroup);
                }
            }
        }
        return result;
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
