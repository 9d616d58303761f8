/*
 * Stand-in for the maker's beldetia.util.ConfigTools (not served by any registry):
 * reads the (query) molecules that a configuration option names or holds.
 */
package beldetia.util;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ConfigTools {
    private static final String BOND_CHARS = "-=#:~@/\\!";

    private ConfigTools() {
    }

    /**
     * Reads molecules.
     *
     * @param value a molecule file path (kind "path", relative to dir when not absolute) or molecule text
     *              (kind "string": a molfile/SDF, or SMILES/SMARTS one a line or separated by ',' or ';')
     * @param kind "path" or "string"
     * @param dir the folder relative paths start from (a file: its folder); may be null
     */
    public static Molecule[] getQueryMolecules(String value, String kind, String dir) throws IOException {
        if (value == null || value.trim().isEmpty()) {
            return new Molecule[0];
        }
        List<Molecule> result = new ArrayList<Molecule>();
        if ("path".equals(kind)) {
            File file = new File(value.trim());
            if (!file.isAbsolute() && dir != null) {
                File base = new File(dir);
                if (base.isFile()) {
                    base = base.getParentFile();
                }
                file = new File(base, value.trim());
            }
            readAll(new MolImporter(file), result);
        } else if ("string".equals(kind)) {
            if (value.contains("M  END") || value.contains("$$$$")) {
                readText(value, result);
            } else {
                for (String line : value.split("\\r?\\n")) {
                    for (String entry : splitEntries(line)) {
                        readText(entry, result);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Unknown kind of molecule source: " + kind);
        }
        return result.toArray(new Molecule[0]);
    }

    private static void readText(String text, List<Molecule> result) throws IOException {
        if (!text.trim().isEmpty()) {
            readAll(new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))), result);
        }
    }

    private static void readAll(MolImporter importer, List<Molecule> result) throws IOException {
        try {
            Molecule m;
            while ((m = importer.read()) != null) {
                result.add(m);
            }
        } finally {
            importer.close();
        }
    }

    /**
     * Splits a line at the ',' and ';' that separate molecules: not inside brackets or a CX extension,
     * and not part of a SMARTS bond expression such as "C-,=C".
     */
    private static List<String> splitEntries(String line) {
        List<String> entries = new ArrayList<String>();
        int depth = 0;
        boolean cx = false;
        int start = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '|') {
                cx = !cx;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if ((c == ',' || c == ';') && depth == 0 && !cx
                    && (i == 0 || BOND_CHARS.indexOf(line.charAt(i - 1)) < 0)
                    && (i + 1 == line.length() || BOND_CHARS.indexOf(line.charAt(i + 1)) < 0)) {
                entries.add(line.substring(start, i).trim());
                start = i + 1;
            }
        }
        entries.add(line.substring(start).trim());
        return entries;
    }
}
