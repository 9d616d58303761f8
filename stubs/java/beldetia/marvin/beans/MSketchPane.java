/*
 * Stand-in for the maker's sketcher beldetia.marvin.beans.MSketchPane (not served by any
 * registry; the sketcher is not rebuilt): a panel that edits a molecule or reaction as SMILES text
 * (a query as SMARTS).
 */
package beldetia.marvin.beans;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MSketchPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTextField field = new JTextField(40);
    private boolean query;

    public MSketchPane() {
        super(new BorderLayout(4, 4));
        add(new JLabel("SMILES:"), BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    /** The molecule in the field; an empty molecule when the field is blank or cannot be read. */
    public Molecule getMol() {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            return new Molecule();
        }
        try {
            MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            try {
                Molecule m = importer.read();
                if (m != null && query && m.getSmarts() == null) {
                    m.setSmarts(text);
                }
                return m == null ? new Molecule() : m;
            } finally {
                importer.close();
            }
        } catch (Exception e) {
            return new Molecule();
        }
    }

    /** Shows the molecule as SMILES, a query as SMARTS (blank for none). */
    public void setMol(Molecule mol) {
        String text = "";
        query = mol != null && mol.getSmarts() != null;
        if (mol != null && !(mol.isEmpty() && RxnMolecule.getReaction(mol) == null)) {
            try {
                text = MolExporter.exportToFormat(mol, "smarts").trim();
            } catch (Exception e) {
                text = "";
            }
        }
        field.setText(text);
    }
}
