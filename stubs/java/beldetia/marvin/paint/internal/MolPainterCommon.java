/*
 * Stand-in for the maker's beldetia.marvin.paint.internal.MolPainterCommon (not served by any
 * registry; the renderer is not rebuilt): display settings of a molecule view.
 */
package beldetia.marvin.paint.internal;

public class MolPainterCommon {
    private String implicitH = "heteroterm";

    /** How implicit hydrogens are shown, e.g. "off", "hetero", "heteroterm", "all". */
    public void setImplicitH(String implicitH) {
        this.implicitH = implicitH;
    }
}
