/*
 * Stand-in for the maker's beldetia.formats.MFileFormatUtil (not served by any registry):
 * lists the file formats that MolImporter and MolExporter handle.
 */
package beldetia.formats;

public final class MFileFormatUtil {
    private static final MFileFormat[] FORMATS = {
        new MFileFormat("smiles", "SMILES", "smi", "smiles"),
        new MFileFormat("cxsmiles", "CXSMILES", "cxsmi", "cxsmiles"),
        new MFileFormat("smarts", "SMARTS", "sma", "smarts"),
        new MFileFormat("cxsmarts", "CXSMARTS", "cxsmarts"),
        new MFileFormat("mol", "Molfile", "mol", "mdl"),
        new MFileFormat("sdf", "SDfile", "sdf", "sd"),
    };

    private MFileFormatUtil() {
    }

    /** The known formats (the same objects on each call); the arguments are ignored. */
    public static MFileFormat[] findFormats(String mime, long includeFlags, long excludeFlags) {
        return FORMATS.clone();
    }
}
