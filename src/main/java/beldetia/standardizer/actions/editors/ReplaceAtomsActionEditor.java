/*
 * Builds the Swing editor for a ReplaceAtomsAction: a query-atom panel and a replacement-atom
 * panel with a drawn arrow between them, plus a checkbox for the valence-error flag.
 * getEditorComponent binds the action and loads its atoms and flag into these widgets. After that,
 * listeners on each widget write every change straight back into the bound action. A panel's
 * Sketch button fires an event that opens one shared sketch dialog, seeded with that panel's atom.
 * An accepted drawing goes back into the panel, whose atom-change event then updates the action.
 */
package beldetia.standardizer.actions.editors;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.standardizer.actions.ReplaceAtomsAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReplaceAtomsActionEditor implements ActionEditor<ReplaceAtomsAction> {

	private JPanel mainPanel;

	private ReplaceAtomsAction action;

	private AtomEditorComponent queryEditor;
	private AtomEditorComponent replaceEditor;
	private JCheckBox allowValenceErrorCheck;

	private SketchDialogHandler sketchDialogHandler;

	public JPanel getComponent() {
		// Built only once; later calls return the same panel, so the widgets and their listeners
		// are created a single time.
		if (mainPanel==null) {

			mainPanel = new JPanel();
			FormLayout layout = new FormLayout(
					"4dlu,pref,2dlu,pref,2dlu,pref,4dlu",
					"4dlu,pref,2dlu,pref,2dlu,fill:min:grow");
			// Grouping columns 2 and 6 gives the query and replacement panels equal widths,
			// whatever their labels.
			layout.setColumnGroups(new int[][]{{2,6}});
            mainPanel.setLayout(layout);
            CellConstraints cc = new CellConstraints();
            mainPanel.add(getQueryEditor(), cc.xy(2,2));
            mainPanel.add(new ArrowLabel(),cc.xy(4,2));
            mainPanel.add(getReplaceEditor(),cc.xy(6,2));
            mainPanel.add(getAllowValenceErrorCheck(),cc.xy(2,4));

		}

		return mainPanel;
	}

	private JCheckBox getAllowValenceErrorCheck() {
		if(allowValenceErrorCheck==null){
			allowValenceErrorCheck = new JCheckBox("Allow valence error on replace");
			allowValenceErrorCheck.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// A ChangeListener on a check box also fires on press and rollover changes, so
					// this setter may receive the same value several times; it only mirrors the
					// current selection.
					action.setAllowValenceError(allowValenceErrorCheck.isSelected());
				}
			});
		}
		return allowValenceErrorCheck;
	}

	private AtomEditorComponent getQueryEditor() {
		if(queryEditor==null){
			queryEditor = new AtomEditorComponent("Query Atom:");
			queryEditor.addPropertyChangeListener(AtomEditorComponent.PROPERTY_KEY_ATOM, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The new value is the panel's single atom, or null when the panel's molecule
					// did not hold exactly one atom.
					action.setQueryAtom((MolAtom)evt.getNewValue());

				}
			});
			queryEditor.addPropertyChangeListener(AtomEditorComponent.PROPERTY_KEY_EDIT_ATOM_NEEDED, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if(SketchDialogHandler.Operation.Accept==
					 getSketchDialogHandler().showSketchDialog("Edit Query Atom", queryEditor.getMolecule())){
						// The warning does not stop the update: a drawing with 0 or 2 atoms still
						// reaches setMolecule. There it clears the panel, so the action's query
						// atom becomes null.
						if(getSketchDialogHandler().getMolecule().getAtomCount()!=1){
							JOptionPane.showMessageDialog(getComponent(),
									"The drawn molecule contains "+getSketchDialogHandler().getMolecule().getAtomCount()+" atoms instead of 1.",
									"Query Atom Error", JOptionPane.ERROR_MESSAGE);
						}
						queryEditor.setMolecule(getSketchDialogHandler().getMolecule());
						queryEditor.repaint();
					}
				}
			});
		}
		return queryEditor;
	}
	private AtomEditorComponent getReplaceEditor() {
		if(replaceEditor==null){
			replaceEditor = new AtomEditorComponent("Replace Atom:");
			replaceEditor.addPropertyChangeListener(AtomEditorComponent.PROPERTY_KEY_ATOM, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					action.setReplaceAtom((MolAtom)evt.getNewValue());
				}
			});
			replaceEditor.addPropertyChangeListener(AtomEditorComponent.PROPERTY_KEY_EDIT_ATOM_NEEDED, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if(SketchDialogHandler.Operation.Accept==
					 getSketchDialogHandler().showSketchDialog("Edit Replace Atom", replaceEditor.getMolecule())){
						// As with the query panel, a wrong atom count only warns, and setMolecule
						// then clears the panel and the action's replacement atom.
						if(getSketchDialogHandler().getMolecule().getAtomCount()!=1){
							JOptionPane.showMessageDialog(getComponent(),
									"The drawn molecule contains "+getSketchDialogHandler().getMolecule().getAtomCount()+" atoms instead of 1.",
									"Replace Atom Error", JOptionPane.ERROR_MESSAGE);
						}
						replaceEditor.setMolecule(getSketchDialogHandler().getMolecule());
						replaceEditor.repaint();
					}
				}
			});
		}
		return replaceEditor;
	}

	/**
	 * A labelled panel that shows one atom and a Sketch button. It talks to the outer editor only
	 * through its two property events.
	 */
	private static class AtomEditorComponent extends JPanel{

		public static final String PROPERTY_KEY_ATOM = "atomChanged";
		public static final String PROPERTY_KEY_EDIT_ATOM_NEEDED = "editAtomNeededChanged";

		private AtomDisplayComponent displayField;
		private JButton sketchButtom;

		public AtomEditorComponent(String text) {
			super(new FormLayout("4dlu, fill:pref:grow, 4dlu","4dlu, min, 2dlu, fill:pref:grow, 2dlu, min, 4dlu"));

			CellConstraints cc = new CellConstraints();
			add(new JLabel(text),cc.xy(2,2));
			add(getDisplayField(), cc.xy(2,4));
			add(getSketchButton(),cc.xy(2,6));
		}

		private AtomDisplayComponent getDisplayField() {
			if(displayField==null){
				displayField = new AtomDisplayComponent();
			}
			return displayField;
		}

		/**
		 * Only a molecule with exactly one atom is kept; null or any other count shows no atom.
		 * Swing skips the event when the old and new atoms are equal and non-null.
		 */
		public void setMolecule(Molecule molecule) {
			MolAtom old = getDisplayField().getAtom();
			if(molecule!=null && molecule.getAtomCount()==1){
				getDisplayField().setAtom(molecule.getAtom(0));
			}
			else{
				getDisplayField().setAtom(null);
			}
			firePropertyChange(PROPERTY_KEY_ATOM, old, getDisplayField().getAtom());
		}

		/**
		 * Wraps the shown atom in a fresh molecule, or returns an empty one. The sketch dialog
		 * uses it as its starting drawing.
		 */
		public Molecule getMolecule(){
			Molecule molecule = new Molecule();
			if(getDisplayField().getAtom()!=null){
				molecule.add(getDisplayField().getAtom());
			}
			return molecule;
		}

		private JButton getSketchButton() {
			if(sketchButtom==null){
				sketchButtom = new JButton("Sketch");
				sketchButtom.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The old value false and new value true always differ, so every click
						// fires the event.
						firePropertyChange(PROPERTY_KEY_EDIT_ATOM_NEEDED, false, true);
					}
				});
			}
			return sketchButtom;
		}

	}

	/**
	 * A fixed 60x60 view of a one-atom molecule. Its background is pink when no atom is set and
	 * white when one is.
	 */
	private static class AtomDisplayComponent extends MoleculeViewComponent{

		public AtomDisplayComponent() {
			super(createMolPainterCommon());
			setPreferredSize(new Dimension(60,60));
			setMinimumSize(new Dimension(60,60));
			setMaximumSize(new Dimension(60,60));
			setBackground(Color.pink);
		}

		private static MolPainterCommon createMolPainterCommon(){
			MolPainterCommon common = new MolPainterCommon();
			// Implicit hydrogens are switched off so the view shows just the single atom.
			common.setImplicitH("off");
			return common;
		}

		public MolAtom getAtom(){
			// Returns null when there is no molecule or when its atom count is anything other than
			// 1.
			return getMolecule()==null ? null : (getMolecule().getAtomCount()!=1 ? null : getMolecule().getAtom(0));
		}

		public void setAtom(MolAtom atom) {
			Molecule molecule = new Molecule();
			if(atom!=null){
				molecule.add(atom);
			}
			super.setMolecule(molecule);
			setBackground(atom==null ? Color.pink : Color.white);
		}
	}

	/**
	 * A label that paints a dark grey arrow pointing right, near its bottom edge.
	 */
	private static class ArrowLabel extends JLabel{

		private static final long serialVersionUID = 229367578160926631L;

		public ArrowLabel() {
			setPreferredSize(new Dimension(50,20));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Drawing on a copy keeps the colour and rendering hints from leaking into other
			// painting; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setColor(Color.DARK_GRAY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			// At the preferred 50x20 size, the shaft runs from (0,15) to (40,15). The head is the
			// triangle (40,10), (40,20), (50,15).
			g2.drawLine(0, getHeight()-5, getWidth()-10, getHeight()-5);
			g2.fillPolygon(new int[]{getWidth()-10,getWidth()-10,getWidth()}, new int[]{getHeight()-10,getHeight(), getHeight()-5}, 3);

			g2.dispose();
		}
	}

	@Override
	public JComponent getEditorComponent(ReplaceAtomsAction value) {
		// The action is assigned first because setSelected and setMolecule below fire the
		// listeners that write into it.
		this.action = value;
		getAllowValenceErrorCheck().setSelected(value.isAllowValenceError());
		Molecule query = new Molecule();
		if(value.getQueryAtom()!=null){query.add(value.getQueryAtom());}
		getQueryEditor().setMolecule(query);
		Molecule replace = new Molecule();
		if(value.getReplaceAtom()!=null){replace.add(value.getReplaceAtom());}
		getReplaceEditor().setMolecule(replace);
		return getComponent();
	}

	private SketchDialogHandler getSketchDialogHandler(){
		if(sketchDialogHandler==null){
			// One handler is created lazily and shared by both panels. Its getMolecule is read
			// right after showSketchDialog, so it gives the result of the latest dialog.
			sketchDialogHandler = new SketchDialogHandler(null);
		}
		return sketchDialogHandler;
	}
}
