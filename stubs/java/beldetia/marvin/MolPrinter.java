/*
 * Stand-in for the maker's molecule renderer beldetia.marvin.MolPrinter (not served by any
 * registry; the renderer is not rebuilt): paints a molecule or reaction as its SMILES text (a query
 * as its SMARTS).
 */
package beldetia.marvin;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class MolPrinter {
    private static final double BASE_FONT_SIZE = 12;
    private static final double MAX_SCALE = 2;

    private Molecule mol;
    private double scale = 1;
    private Color backgroundColor = Color.WHITE;

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** The largest scale (about) at which the text fits into the rectangle. */
    public double maxScale(Rectangle r) {
        int length = Math.max(1, getText(mol).length());
        double byHeight = r.height / (BASE_FONT_SIZE * 1.5);
        double byWidth = r.width / (BASE_FONT_SIZE * 0.6 * length);
        return Math.max(0.1, Math.min(MAX_SCALE, Math.min(byHeight, byWidth)));
    }

    /** Paints the background and the molecule's SMILES text centred in the rectangle. */
    public void paint(Graphics g, Rectangle r) {
        if (r == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (backgroundColor != null) {
                g2.setColor(backgroundColor);
                g2.fillRect(r.x, r.y, r.width, r.height);
            }
            paintText(g2, getText(mol), r, scale);
        } finally {
            g2.dispose();
        }
    }

    /** Draws the text centred in the rectangle, shrunk to fit. */
    static void paintText(Graphics2D g2, String text, Rectangle r, double scale) {
        if (text.isEmpty()) {
            return;
        }
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        float size = (float) Math.max(6, BASE_FONT_SIZE * scale);
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont(size);
        FontMetrics fm = g2.getFontMetrics(font);
        while (size > 6 && (fm.stringWidth(text) > r.width || fm.getHeight() > r.height)) {
            size--;
            font = font.deriveFont(size);
            fm = g2.getFontMetrics(font);
        }
        g2.setFont(font);
        g2.setColor(Color.BLACK);
        g2.clipRect(r.x, r.y, r.width, r.height);
        int x = r.x + Math.max(0, (r.width - fm.stringWidth(text)) / 2);
        int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
        g2.drawString(text, x, y);
    }

    /** The molecule's SMILES (SMARTS), or its atom symbols when it cannot be written; "" for none. */
    static String getText(Molecule mol) {
        if (mol == null || (mol.isEmpty() && RxnMolecule.getReaction(mol) == null)) {
            return "";
        }
        try {
            return MolExporter.exportToFormat(mol, "smarts").trim();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mol.getAtomCount(); i++) {
                sb.append(i == 0 ? "" : " ").append(mol.getAtom(i).getSymbol());
            }
            return sb.toString();
        }
    }
}
