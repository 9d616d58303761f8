package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Changes contains information 
 * about the changes of the input molecule. 
 * Changes instance also store a MoleculeGraph instance 
 * to help to see what is changed.
 */
@PublicAPI
public class Changes {
    private final Molecule original;
    private final Molecule result;
    private final List<MolAtom> added = new ArrayList<MolAtom>();
    private final List<MolAtom> removed = new ArrayList<MolAtom>();
    private final List<MolAtom> modified = new ArrayList<MolAtom>();
    private MolAtom[] originalIndexes;
    private boolean actionApplied = false;
    private StandardizerAction action;

    private final List<MolAtom> cleanRelevantAtoms = new ArrayList<MolAtom>();

    public Changes(Molecule original) {
        // The clone is stored as original and the passed molecule as result. Edits an action makes
        // to the passed molecule therefore show up in result.
        this(original.cloneMolecule(), original);
        // The index table holds the passed molecule's own atom instances, the same ones result
        // holds. The mapping methods compare against these atoms.
        this.originalIndexes = new MolAtom[original.getAtomArray().length];
        for (int i = 0; i < original.getAtomArray().length; i++) {
            this.originalIndexes[i] = original.getAtom(i);
        }
    }

    public Changes(Molecule original, Molecule result) {
        this.original = original;
        this.result = result;
        this.originalIndexes = new MolAtom[original.getAtomArray().length];
        for (int i = 0; i < original.getAtomArray().length; i++) {
            this.originalIndexes[i] = original.getAtom(i);
        }
    }

    public Changes(Molecule molecule, StandardizerAction action) {
        this(molecule);
        this.setAction(action);
    }

    /**
     * Gives back the input molecule used in the standardizer process.
     *
     * @return molecule instance, no null
     */
    public Molecule getOriginal() {
        return original;
    }

    /**
     * Gives back the resulting molecule of the standardization process.
     *
     * @return molecule instance, no null
     */
    public Molecule getResult() {
        return result;
    }

    /**
     * Gives back the list of new atoms,
     * atoms that were added to the molecule.
     *
     * @return list of atom instances, no null
     */
    public List<MolAtom> getAddedAtoms() {
        return this.added;
    }

    /**
     * Gives back the list of removed atoms.
     * The instances of this atoms should be only used
     * to identify the atoms in the original (input) molecule.
     *
     * @return list of atoms, no null
     */
    public List<MolAtom> getRemovedAtoms() {
        return this.removed;
    }

    /**
     * Gives back the list of modified atoms,
     * atoms that were changed as property.
     *
     * @return list of atoms, no null
     */
    public List<MolAtom> getModifiedAtoms() {
        return this.modified;
    }
    
    /**
     * Gives back the list of the atoms
     * that may became relevant after the standardization action.
     *
     * @return list of atoms
     */
    public List<MolAtom> getCleanRelevantAtoms() {
        return this.cleanRelevantAtoms;
    }

    /**
     * Addition of one atom to the added atoms set.
     * A newly created atom should be added to the Changes instance.
     *
     * @param atom the added atom
     */
    public void addAtom(MolAtom atom) {
        addAtom(atom, true);
    }

    public void addAtom(MolAtom atom, boolean cleanRelevant) {
        // Duplicates are ignored. Only a newly recorded atom sets the modified flag.
        if (atom != null && !added.contains(atom)) {
            actionApplied = true;
            added.add(atom);
        }
        // This check runs even when the atom was already recorded, so cleanRelevant can add an
        // atom that did not change the modified flag.
        if (cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * Addition of one atom to the removed atoms set.
     * A removed atom should be added to the Changes instance.
     *
     * @param atom the lost atom
     */
    public void removeAtom(MolAtom atom) {
        removeAtom(atom, true);
    }

    public void removeAtom(MolAtom atom, boolean cleanRelevant) {
        // Duplicates are ignored. Only a newly recorded removal sets the modified flag.
        if (atom != null && !removed.contains(atom)) {
            actionApplied = true;
            removed.add(atom);
        }
        if (cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * Addition of one atom to the modified atoms set.
     * If you change a property of an atom
     * Then it should be added to the Changes instance.
     *
     * @param atom the changed atom
     */
    public void modifyAtom(MolAtom atom) {
        modifyAtom(atom, true);
    }

    public void modifyAtom(MolAtom atom, boolean cleanRelevant) {
        // Duplicates are ignored. Only a newly recorded modification sets the modified flag.
        if (atom != null && !modified.contains(atom)) {
            actionApplied = true;
            modified.add(atom);
        }
        if (cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * The simultaneous addition of more than one atom to the added atoms set.
     * The newly created atoms should be added to the changes set.
     *
     * @param atoms the collection of atoms
     */
    public void addAllAtoms(Collection<MolAtom> atoms) {
        addAllAtoms(atoms, true);
    }

    public void addAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if (atoms != null) {
            for (MolAtom atom : atoms) {
                addAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * The simultaneous addition of more than one atom to the removed atoms set.
     * The lost atoms should be added to the Changes instance.
     *
     * @param atoms the collection of atoms
     */
    public void removeAllAtoms(Collection<MolAtom> atoms) {
        removeAllAtoms(atoms, true);
    }

    public void removeAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if (atoms != null) {
            for (MolAtom atom : atoms) {
                removeAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * The simultaneous addition of more than one atom to the modified atoms set.
     * The changed atoms should be added to the changes set.
     * This feature is suitable instead of #modifyAtom(MolAtom atom) if the indices of the changing atoms are known
     * or an atom selector is used to find atoms.
     *
     * @param atoms the collection of atoms
     */
    public void modifyAllAtoms(Collection<MolAtom> atoms) {
        modifyAllAtoms(atoms, true);
    }

    public void modifyAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if (atoms != null) {
            for (MolAtom atom : atoms) {
                modifyAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * This can clear the flag while the atom lists stay filled, and isModified reports only this
     * flag.
     */
    public void setModified(boolean modified) {
        this.actionApplied = modified;
    }

    /**
     * Shows if the molecule was altered by a standardization action or not.
     *
     * @return true - a change made, false - otherwise.
     */
    public boolean isModified() {
        return this.actionApplied;
    }


    /**
     * Gives an array for atom mapping. The array shows
     * the new position of the atoms of the original molecule
     * in the result molecule.
     * Its length is the same as the length of the original molecule
     * and the value of the element is the index of the atom
     * in the result molecule, or -1 if the atom is not present there.
     *
     * @return an array that contains the index of the atoms of the result molecule
     *         for the original molecule.
     */
    public int[] oldToNew() {
        int[] oldToNew = new int[this.originalIndexes.length];
        Arrays.fill(oldToNew, -1);
        for (int i = 0; i < this.result.getAtomArray().length; i++) {
            for (int j = 0; j < this.originalIndexes.length; j++) {
                // Atoms are matched by equals between the stored original atoms and the result
                // atoms. The cost is original count times result count. Example: original [a,b,c]
                // and result [b,c,d] give [-1,0,1].
                if (this.originalIndexes[j].equals(this.result.getAtom(i))) {
                    oldToNew[j] = i;
                    break;
                }
            }
        }
        return oldToNew;
    }

    /**
     * Gives an array for atom mapping. The array shows
     * the original position of the atoms in the original molecule
     * in relation to their place in the result molecule.
     * New atoms that were added to the molecule have the value of -1.
     * Its length is the same as the length of the result molecule
     * and the value of the element is the index of the atom
     * in the original molecule.
     *
     * @return an array that contains the index of the atoms of the original molecule
     *         for the result molecule.
     */
    public int[] newToOld() {
        int[] newToOld = new int[this.result.getAtomArray().length];
        Arrays.fill(newToOld, -1);

        for (int i = 0; i < this.result.getAtomArray().length; i++) {
            for (int j = 0; j < this.originalIndexes.length; j++) {
                // For the same example, original [a,b,c] and result [b,c,d], this gives [1,2,-1].
                // An added atom d maps to -1.
                if (this.originalIndexes[j].equals(this.result.getAtom(i))) {
                    newToOld[i] = j;
                    break;
                }
            }
        }
        return newToOld;
    }


    /**
     * Gives the old to new atom mapping of the first element of the change list,
     * or the identity mapping for the target molecule if the list is null or empty.
     *
     * @param changeList the list of changes
     * @param target     the molecule used for the identity mapping
     * @return an array that contains the index of the atoms of the result molecule
     *         for the original molecule.
     */
    public static int[] oldToNew(List<Changes> changeList, Molecule target) {
        // Only the first change list entry is used. When the list is null or empty, target must be
        // non-null, and a 3-atom target gives [0,1,2].
        if( changeList != null && !changeList.isEmpty()) return changeList.get(0).oldToNew();
        int[] result = new int[target.getAtomArray().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * Gives the new to old atom mapping of the first element of the change list,
     * or the identity mapping for the target molecule if the list is null or empty.
     *
     * @param changeList the list of changes
     * @param target     the molecule used for the identity mapping
     * @return an array that contains the index of the atoms of the original molecule
     *         for the result molecule.
     */
    public static int[] newToOld(List<Changes> changeList, Molecule target) {
        // Only the first entry is used. When the list is null or empty, target must be non-null
        // and the identity mapping of its atoms is returned.
        if( changeList != null && !changeList.isEmpty()) return changeList.get(0).newToOld();
        int[] result = new int[target.getAtomArray().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Changes {");
        // Nothing is listed unless a change was flagged, so an unmodified instance prints only the
        // braces.
        if (this.actionApplied) {
            if (this.added != null && !this.added.isEmpty()) {
                builder.append("Added [ ");
                for (MolAtom atom : this.added) {
                    builder.append(result.indexOf(atom));
                    builder.append(" ");
                }
                builder.append("]");
            }
            if (this.modified != null && !this.modified.isEmpty()) {
                builder.append("Modified [ ");
                for (MolAtom atom : this.modified) {
                    builder.append(result.indexOf(atom));
                    builder.append(" ");
                }
                builder.append("]");
            }
            if (this.removed != null && !this.removed.isEmpty()) {
                builder.append("Removed [ ");
                for (MolAtom atom : this.removed) {
                    // Removed atoms are looked up in original because they no longer belong to
                    // result. All other lists are indexed in result.
                    builder.append(original.indexOf(atom));
                    builder.append(" ");
                }
                builder.append("]");
            }
            if (this.cleanRelevantAtoms != null && !this.cleanRelevantAtoms.isEmpty()) {
                builder.append("Cleaned [ ");
                for (MolAtom atom : this.cleanRelevantAtoms) {
                    builder.append(result.indexOf(atom));
                    builder.append(" ");
                }
                builder.append("]");
            }
        }
        builder.append("}");
        return builder.toString();
    }


    public void append(Changes changes) {
        if (changes != null) {
            // The flags are combined first. Appending a change that recorded no new atoms but was
            // flagged modified still marks this instance modified.
            this.setModified(
                    this.isModified() ||
                            changes.isModified());

            // The atoms are copied with cleanRelevant false, so the clean list below matches the
            // appended instance's list instead of gaining every copied atom.
            this.addAllAtoms(changes.getAddedAtoms(), false);
            this.modifyAllAtoms(changes.getModifiedAtoms(), false);
            this.removeAllAtoms(changes.getRemovedAtoms(), false);

            // The clean-relevant atoms are merged separately and without duplicates, keeping only
            // those the appended instance marked.
            for (MolAtom atom : changes.getCleanRelevantAtoms()) {
                if (!this.cleanRelevantAtoms.contains(atom)) {
                    this.cleanRelevantAtoms.add(atom);
                }
            }
        }
    }

    public StandardizerAction getAction() {
        return action;
    }

    public void setAction(StandardizerAction action) {
        this.action = action;
    }
}
