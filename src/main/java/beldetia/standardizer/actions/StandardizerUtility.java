package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

/**
 * Class containing auxiliary functions for Standardizer and its actions.
 */
public class StandardizerUtility {

    /**
     * Returns {@code true} if the specified atom is a 'normal' atom (i.e. not a query atom or a pseudo-atom).
     * @param atom the atom to be tested.
     * @return {@code true} if the specified atom is a 'normal' atom.
     */
    public static boolean isRealAtom(MolAtom atom) {
        // isRealAtom and isSpecialAtom test the same set of atomic numbers and always return
        // opposite results, so a change to one list must be made in the other as well.
        boolean real = true;
        switch (atom.getAtno()) {
            case MolAtom.ANY:
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case MolAtom.PSEUDO:
            case MolAtom.RGROUP:
                real = false;
                break;
        }
        return real;
    }

    /**
     * Returns {@code true} if the specified atom is either a query atom or a pseudo-atom.
     * @param atom the atom to be tested.
     * @return {@code true} if the specified atom is either a query atom or a pseudo-atom.
     */
    public static boolean isSpecialAtom(MolAtom atom) {
        boolean special = false;
        switch (atom.getAtno()) {
            case MolAtom.ANY:
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case MolAtom.PSEUDO:
            case MolAtom.RGROUP:
                special = true;
                break;
        }
        return special;
    }

    private static final String DEFAULT_ABBREVGROUP_FILE = "/beldetia/util/abbrevgroup/default.abbrevgroup";
    private static AbbrevGroupStorage storage;

    /**
     * Returns the default abbreviation storage containing predefined abbreviation groups.
     * If it does not exist yet, it is created.
     *
     * @return an {@link AbbrevGroupStorage} instance pre-loaded.
     */
    synchronized static public AbbrevGroupStorage getDefaultAbbrevgroups() {
        // The storage is created once, under the class lock, and every later call returns the same
        // shared instance. An interrupt while waiting only cuts the wait short, and the storage is
        // still kept and returned.
        if (storage == null) {
            storage = new AbbrevGroupStorage(DEFAULT_ABBREVGROUP_FILE);
            storage.setUserAbbreviationsAllowed(true);
            storage.prepareLoading();
            storage.startPreload();
            try {
                storage.joinPreload();
            } catch (InterruptedException e) {
                // just don't preload
            }
        }
        return storage;
    }

}
