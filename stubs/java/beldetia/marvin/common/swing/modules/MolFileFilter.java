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
    private final Set<String> extensions = new HashSet<String>();

    /** @param type "ALL_STRUCTURE_FILES": the files of every known structure format are accepted */
    public MolFileFilter(String type) {
        for (MFileFormat f : MFileFormatUtil.findFormats(null, 0L, 0L)) {
            for (String e : f.getExtensions()) {
                extensions.add(e);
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
        return "All structure files";
    }
}
