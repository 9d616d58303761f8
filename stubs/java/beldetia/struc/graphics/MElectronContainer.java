/*
 * Stand-in for the maker's beldetia.struc.graphics.MElectronContainer (not served by any registry):
 * drawn electrons (arrows, lone pairs) of a document.
 */
package beldetia.struc.graphics;

import beldetia.struc.MObject;

public class MElectronContainer extends MObject {
}
