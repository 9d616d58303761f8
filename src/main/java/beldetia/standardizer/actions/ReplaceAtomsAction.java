/*
 * Rewrites each atom that matches a query atom to take the element, charge and mass number of a
 * replace atom; both atoms are read from one-atom SMARTS. The constructor and the atom setters
 * fill the fields and re-run validate, which marks the action valid only when both atoms are set.
 * standardize1 walks the atoms and tries each replacement. It rolls a replacement back when the
 * valence check flags an error and errors are not allowed.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.Map;

/**
 * Implements the action replacing the atoms matching a query atom.
 */
@StandardizerActionInfo(
    name              = "Replace Atoms",
    actionStringToken = "replaceatoms",
    iconPath          = "/beldetia/standardizer/actions/icons/replace_atoms24.png",
    helpText          = "Replaces the atoms matching the query atom by the replace atom",
    xmlToken          = "ReplaceAtoms",
    editorClassName   = "beldetia.standardizer.actions.editors.ReplaceAtomsActionEditor",
    description       = "Replaces atoms of the molecule",
    tags              = "Atom"
)
@PublicAPI
public class ReplaceAtomsAction extends AbstractStandardizerAction {

    /**
     * The constructor looks these keys up lowercased, while property change events use them as
     * written.
     */
    public static final String QUERY_ATOM = "QueryAtom";
    public static final String REPLACE_ATOM = "ReplaceAtom";
    public static final String ALLOW_VALENCE_ERROR = "AllowValenceError";

    @Persistent(alias = QUERY_ATOM, format = "smarts")
    private MolAtom queryAtom;

    @Persistent(alias = REPLACE_ATOM, format = "smarts")
    private MolAtom replaceAtom;

    @Persistent(alias = ALLOW_VALENCE_ERROR)
    private boolean allowValenceError = false;

    /**
     * Replace atoms action constructor with initial parameters.
     *
     * @throws IllegalArgumentException if an atom parameter can not be read
     */
    public ReplaceAtomsAction(final Map<String, String> params) {
        super(params);
        // The lookup uses the lowercased key, so an entry stored under "QueryAtom" with its
        // original case is not found here.
        if (params.containsKey(QUERY_ATOM.toLowerCase())) {
            queryAtom = readAtom(params.get(QUERY_ATOM.toLowerCase()));
        }
        if (params.containsKey(REPLACE_ATOM.toLowerCase())) {
            replaceAtom = readAtom(params.get(REPLACE_ATOM.toLowerCase()));
        }
        if (params.containsKey(ALLOW_VALENCE_ERROR.toLowerCase())) {
            allowValenceError = Boolean.parseBoolean(params.get(ALLOW_VALENCE_ERROR.toLowerCase()));
        }
        // Validation runs after all keys are read, so a missing query or replace atom leaves the
        // action invalid instead of failing the constructor.
        validate();
    }

    private static MolAtom readAtom(final String text) {
        try {
            final Molecule molecule = ConfigurationIOUtility.decodeMolecule(text, "smarts");
            // A SMARTS text that decodes to zero atoms or several atoms, such as "CC", is
            // rejected; only the single decoded atom is returned.
            if (molecule.getAtomCount() != 1) {
                throw new IllegalArgumentException("A single atom is expected: " + text);
            }
            return molecule.getAtom(0);
        } catch (IOException e) {
            throw new IllegalArgumentException("Atom can not be read: " + text, e);
        }
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        final Changes changes = new Changes(molecule);
        for (MolAtom atom : molecule.getAtomArray()) {
            if (!matches(atom)) {
                continue;
            }
            final int atno = atom.getAtno();
            final int charge = atom.getCharge();
            final int massno = atom.getMassno();
            // A count that was not fixed is recorded as -1, so a rollback writes back the same
            // unfixed marker that the replaced atom gets below.
            final int hcount = atom.isImplicitHFixed() ? atom.getImplicitHcount() : -1;
            atom.setAtno(replaceAtom.getAtno());
            atom.setCharge(replaceAtom.getCharge());
            atom.setMassno(replaceAtom.getMassno());
            // The old fixed hydrogen count is cleared so that the check below does not judge the
            // new element with the previous atom's hydrogens.
            atom.setImplicitHcount(-1);
            atom.valenceCheck();
            // Example: replacing a carbon with four single bonds by oxygen sets the valence error
            // flag. Unless errors are allowed, the atom gets back its element, charge, mass number
            // and H count, and it is not recorded as modified.
            if (!allowValenceError && (atom.getFlags() & MolAtom.VALENCE_ERROR) != 0) {
                atom.setAtno(atno);
                atom.setCharge(charge);
                atom.setMassno(massno);
                atom.setImplicitHcount(hcount);
                atom.valenceCheck();
            } else {
                changes.modifyAtom(atom, false);
            }
        }
        // The molecule-level check runs once, after all atoms have been changed one by one.
        molecule.valenceCheck();
        return changes;
    }

    /** Same element (any for a query or pseudo atom as query), charge and isotope (if the query has one). */
    private boolean matches(final MolAtom atom) {
        // A query mass number of 0 accepts any isotope, while a query of mass 13 accepts only
        // atoms of mass 13. The charge must be equal in every case.
        return (StandardizerUtility.isSpecialAtom(queryAtom) || queryAtom.getAtno() == atom.getAtno())
                && queryAtom.getCharge() == atom.getCharge()
                && (queryAtom.getMassno() == 0 || queryAtom.getMassno() == atom.getMassno());
    }

    public MolAtom getQueryAtom() {
        return queryAtom;
    }

    public void setQueryAtom(final MolAtom queryAtom) {
        final MolAtom old = this.queryAtom;
        this.queryAtom = queryAtom;
        // Validity is updated before the event is fired, so it already reflects the new atom when
        // listeners are notified.
        validate();
        support.firePropertyChange(QUERY_ATOM, old, queryAtom);
    }

    public MolAtom getReplaceAtom() {
        return replaceAtom;
    }

    public void setReplaceAtom(final MolAtom replaceAtom) {
        final MolAtom old = this.replaceAtom;
        this.replaceAtom = replaceAtom;
        validate();
        support.firePropertyChange(REPLACE_ATOM, old, replaceAtom);
    }

    public boolean isAllowValenceError() {
        return allowValenceError;
    }

    public void setAllowValenceError(final boolean allowValenceError) {
        final boolean old = this.allowValenceError;
        this.allowValenceError = allowValenceError;
        // Unlike the atom setters, this one does not revalidate, because the flag plays no part in
        // validity.
        support.firePropertyChange(ALLOW_VALENCE_ERROR, old, allowValenceError);
    }

    private void validate() {
        setValid(queryAtom != null && replaceAtom != null);
    }

    @Override
    public ReplaceAtomsAction clone() throws CloneNotSupportedException {
        final ReplaceAtomsAction clone = (ReplaceAtomsAction) super.clone();
        // Each atom reference copied by super.clone is replaced with its cloneAtom result; a null
        // atom stays null.
        clone.queryAtom = queryAtom == null ? null : queryAtom.cloneAtom();
        clone.replaceAtom = replaceAtom == null ? null : replaceAtom.cloneAtom();
        return clone;
    }
}
