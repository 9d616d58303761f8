/*
 * Stand-in for the maker's beldetia.marvin.common.swing.modules.MolFileFilter (not served by any
 * registry): a file chooser filter for molecule files.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public class MolFileFilter extends FileFilter {
    private final String description;
    private final Set<String> extensions = new HashSet<String>();

    /**
     * @param format a format name (only its files are accepted) or a description such as
     *               "ALL_STRUCTURE_FILES" (the files of every known structure format are accepted)
     */
    public MolFileFilter(String format) {
        String desc = "ALL_STRUCTURE_FILES".equals(format) ? "All structure files" : format;
        MFileFormat[] formats = MFileFormatUtil.findFormats(null, 0L, 0L);
        for (MFileFormat f : formats) {
            if (f.getName().equalsIgnoreCase(format)) {
                desc = f.getDescription();
                extensions.clear();
                addExtensions(f);
                break;
            }
            addExtensions(f);
        }
        this.description = desc;
    }

    private void addExtensions(MFileFormat f) {
        if (f.getExtensions() != null) {
            for (String e : f.getExtensions()) {
                extensions.add(e.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT));
            }
        }
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    @Override
    public String getDescription() {
        return description;
    }
}
