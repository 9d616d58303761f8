/*
 * Stand-in for the maker's beldetia.marvin.swing.moleculeview.MoleculeViewComponent (not served
 * by any registry; the renderer is not rebuilt): shows a molecule as its SMILES text.
 */
package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.MolPrinter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Holds a molecule, and on each paint hands it to a MolPrinter scaled to fill the component's
 * bounds; setMolecule requests that repaint.
 */
public class MoleculeViewComponent extends JComponent {
    private static final long serialVersionUID = 1L;

    private final MolPainterCommon painterCommon;
    private final MolPrinter printer = new MolPrinter();
    private Molecule molecule;

    public MoleculeViewComponent(MolPainterCommon painterCommon) {
        this.painterCommon = painterCommon;
        setOpaque(true);
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
        printer.setMol(molecule);
        printer.setBackgroundColor(getBackground());
        printer.setScale(printer.maxScale(r));
        printer.paint(g, r);
    }
}
