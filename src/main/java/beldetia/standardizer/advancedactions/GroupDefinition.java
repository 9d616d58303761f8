package beldetia.standardizer.advancedactions;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

/**
 * A group of the create group action: an abbreviation and the structure it stands for.
 */
@PublicAPI
public class GroupDefinition implements Cloneable {

    private String abbreviation;
    private Molecule original;

    public GroupDefinition() {
    }

    /**
     * @param abbreviation the abbreviation of the group
     * @param original the structure of the group
     */
    public GroupDefinition(final String abbreviation, final Molecule original) {
        this.abbreviation = abbreviation;
        this.original = original;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(final String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Molecule getOriginal() {
        return original;
    }

    public void setOriginal(final Molecule original) {
        this.original = original;
    }

    /**
     * Creates a copy of the definition with a cloned structure.
     */
    @Override
    public GroupDefinition clone() throws CloneNotSupportedException {
        final GroupDefinition clone = (GroupDefinition) super.clone();
        clone.original = original == null ? null : original.cloneMolecule();
        return clone;
    }
}
