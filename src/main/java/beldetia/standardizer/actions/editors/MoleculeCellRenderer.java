/*
 * Draws a Molecule into list or table cells through one shared MolPrinter. Each renderer callback
 * stores the cell rectangle and loads the printer with the molecule, a scale for that rectangle
 * and a selection-aware background, then returns this panel. paintComponent later fills that
 * background and lets the printer draw. Values that are not a Molecule render as an empty
 * Molecule. render instead paints directly onto any Graphics and rectangle without going through a
 * cell.
 */
package beldetia.standardizer.actions.editors;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

class MoleculeCellRenderer extends JPanel implements ListCellRenderer, TableCellRenderer {

	/**
	 * Set only by the two renderer callbacks; paintComponent reads it, so painting before either
	 * callback has run would dereference null.
	 */
	private Rectangle rect = null;
	private final MolPrinter printer;
	private static final long serialVersionUID = -1798448947968101596L;

	MoleculeCellRenderer() {
		this(new MolPrinter());
	}

	MoleculeCellRenderer(MolPrinter printer) {
		this.printer = printer;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A list cell takes the list's whole visible area, so a 300x200 viewport yields a 300x200
		// cell.
		rect = new Rectangle(0, 0, list.getVisibleRect().width, list.getVisibleRect().height);
		printer.setMol(value instanceof Molecule ? (Molecule) value : new Molecule());
		printer.setScale(printer.maxScale(rect));
		printer.setBackgroundColor(isSelected ? list.getSelectionBackground() : list.getBackground());
		setPreferredSize(rect.getSize());
		return this;
	}

	void render(Graphics g, Molecule molecule, Rectangle rect, Color background) {
		// A copy is filled so the colour change does not leak into g, and it is disposed before
		// the printer draws on the original.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(background);
		g2.fillRect(rect.x, rect.y, rect.width, rect.height);
		g2.dispose();
		printer.setMol(molecule);
		printer.setScale(printer.maxScale(rect));
		printer.setBackgroundColor(background);
		printer.paint(g, rect);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(printer.getBackgroundColor());
		g2.fillRect(rect.x, rect.y, rect.width, rect.height);
		g2.dispose();
		printer.paint(g, rect);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A table cell is as wide as its column and as tall as the table's shared row height.
		rect = new Rectangle(0, 0, table.getColumnModel().getColumn(column).getWidth(), table.getRowHeight());
		printer.setMol(value instanceof Molecule ? (Molecule) value : new Molecule());
		printer.setScale(printer.maxScale(rect));
		printer.setBackgroundColor(isSelected ? table.getSelectionBackground() : table.getBackground());
		setPreferredSize(rect.getSize());
		return this;
	}
}
