package beldetia.standardizer.configuration;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Input and output of the molecules stored in standardizer configurations.
 */
public final class ConfigurationIOUtility {

    private ConfigurationIOUtility() {
    }

    /**
     * Decodes the first molecule of a text.
     *
     * @param text the molecule as text
     * @param format the format of the text (e.g. "cxsmarts"); null to detect it. "abbrevgroup": an
     *        abbreviated group, a SMILES with * at the attachment point
     * @return the molecule
     * @throws IOException if no molecule can be read from the text
     */
    public static Molecule decodeMolecule(String text, String format) throws IOException {
        // Null or blank text fails before any reading.
        if (text == null || text.trim().isEmpty()) {
            throw new IOException("No molecule to decode");
        }
        // the format is detected by the importer; text in a SMARTS format keeps its SMARTS, which a search matches
        MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        try {
            Molecule molecule = importer.read();
            if (molecule == null) {
                throw new IOException("No molecule could be read from: " + text);
            }
            // The format is used only here: for a SMARTS format, the trimmed input is kept as the
            // SMARTS when the importer set none.
            if (format != null && format.toLowerCase().endsWith("smarts") && molecule.getSmarts() == null) {
                molecule.setSmarts(text.trim());
            }
            return molecule;
        } finally {
            // The importer is closed even when reading fails.
            importer.close();
        }
    }
}
