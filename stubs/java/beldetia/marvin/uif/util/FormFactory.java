/*
 * Stand-in for the maker's beldetia.marvin.uif.util.FormFactory (not served by any registry):
 * JGoodies Forms column specs, handed on to com.jgoodies.forms.layout.FormSpecs.
 */
package beldetia.marvin.uif.util;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormSpecs;

public final class FormFactory {
    public static final ColumnSpec GLUE_COLSPEC = FormSpecs.GLUE_COLSPEC;
    public static final ColumnSpec BUTTON_COLSPEC = FormSpecs.BUTTON_COLSPEC;
    public static final ColumnSpec RELATED_GAP_COLSPEC = FormSpecs.RELATED_GAP_COLSPEC;

    private FormFactory() {
    }
}
