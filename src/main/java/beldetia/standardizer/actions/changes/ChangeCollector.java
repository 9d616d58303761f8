/*
 * Single-method contract through which differences in a molecule are recorded into a Changes
 * object.
 */
package beldetia.standardizer.actions.changes;

import beldetia.standardizer.Changes;
import beldetia.struc.Molecule;

public interface ChangeCollector {

    void collect(Molecule input, Changes changes);
}
