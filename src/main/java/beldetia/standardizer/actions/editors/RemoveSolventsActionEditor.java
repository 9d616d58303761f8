package beldetia.standardizer.actions.editors;

import beldetia.marvin.io.MPropHandler;
import beldetia.standardizer.advancedactions.RemoveSolventsAction;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Editor panel for a RemoveSolventsAction: the action's custom solvents appear as a name/structure
 * table that always ends in a blank add row, and every user edit in the table is written back to
 * the bound action before the table is rebuilt from it.
 */
public class RemoveSolventsActionEditor implements ActionEditor<RemoveSolventsAction> {

	private static final String IMPORT_DEFAULT_SOLVENT_DICTIONARY_ICON_PATH = "/com/beldetia/alchemist/resources/images/open16.png";
	private static final String REMOVE_ICON_PATH = "/beldetia/standardizer/actions/editors/images/remove16.png";

	private JPanel mainPanel;
	private RemoveSolventsAction action;
	private CustomSolventListEditor customSolventListEditor;

	/**
	 * Orders solvents by their "ID" property ignoring case, so "acetone" sorts before "Benzene"
	 * and "benzene" and "Benzene" compare equal.
	 */
	private static Comparator<Molecule> definitionComparator = new Comparator<Molecule>() {
		@Override
		public int compare(Molecule o1, Molecule o2) {
			return extractID(o1).compareToIgnoreCase(extractID(o2));
		}
	};

	/**
	 * Built once at class initialization and sorted by ID; both the name combo and the import
	 * action read it, and callers hand the action cloneMolecule() results rather than these
	 * instances.
	 */
	private static final List<Molecule> DEFAULT_SOLVENT_LIST = readDefaultSolventList();
	private static List<Molecule> readDefaultSolventList() {
		// Collections.sort works in place, so the list returned here must be modifiable.
		List<Molecule> solventList = RemoveSolventsAction.readSolventDictionary();
		Collections.sort(solventList, definitionComparator);
		return solventList;
	}

	/**
	 * The ID property serves both as the displayed solvent name and as the key for matching typed
	 * names against the defaults.
	 */
	private static String extractID(Molecule solvent) {
		return MPropHandler.convertToString(solvent.properties(), "ID");
	}

	/**
	 * Builds the panel on the first call and returns the same instance afterwards: a caption on
	 * top, the solvent editor in the center.
	 */
	public JPanel getComponent() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			JLabel solventListLabel = new JLabel("Custom solvent list:");
			solventListLabel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
			mainPanel.add(BorderLayout.NORTH, solventListLabel);
			mainPanel.add(BorderLayout.CENTER, getCustomSolventListEditor());
		}
		return mainPanel;
	}

	/**
	 * Created once; its constructor already fills the table from action, so action has to be bound
	 * before the first call.
	 */
	private CustomSolventListEditor getCustomSolventListEditor() {
		if (customSolventListEditor == null) {
			customSolventListEditor = new CustomSolventListEditor();
		}
		return customSolventListEditor;
	}

	/**
	 * An action with no custom solvents is switched to default solvents, and one with any is
	 * switched off them; for example, an empty list gives setUseDefaultSolvents(true). The rows
	 * and the delete button state are then rebuilt from the action before the shared panel is
	 * returned.
	 */
	@Override
	public JComponent getEditorComponent(RemoveSolventsAction action) {
		this.action = action;
		action.setUseDefaultSolvents(action.getSolventList().isEmpty());
		getCustomSolventListEditor().updateTableFromModel();
		getCustomSolventListEditor().updateButtons();
		return getComponent();
	}

	/**
	 * Used for placeholder rows, where both cells are empty: it draws a light-gray hint instead of
	 * the value and passes false for isSelected, so no selection highlight appears on such rows.
	 */
	private static final TableCellRenderer HELP_TEXT_RENDERER = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = -6536920187863978125L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
			label.setForeground(Color.LIGHT_GRAY);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.CENTER);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			// Column 0 is the name column; every other column is the structure column.
			if (column == 0) {
				label.setText("<Select or type a solvent name>");
			} else {
				label.setText("<Double click to edit structure>");
			}
			return label;
		}
	};

	/**
	 * Table plus a vertical button column; all changes go to the action first and the table is
	 * then reloaded, so model row i always mirrors action index i.
	 */
	private class CustomSolventListEditor extends JPanel
	{
		protected static final String EXTERNAL_SOLVENT_ID = "";
		private JTable solventTable = null;
		private JScrollPane tableScroll = null;
		private JPanel buttonPanel = null;
		private JComboBox solventNameCombo = null;
		/**
		 * True while this class rewrites the model itself, so the model listener does not mistake
		 * those rows for user edits.
		 */
		private boolean updating = false;
		private SketchDialogHandler sketchDialogHandler = null;
		// Structure cells are edited in a sketch dialog; the in-table editor is cancelled right away
		private final TableCellEditor dummyEditor = new DefaultCellEditor(new JTextField()) {
			private final JComponent component = new JComponent() {
				private static final long serialVersionUID = -3331284691874833745L; };

				// Runs when a structure cell starts editing. The listener is removed and then
				// added so that it is registered exactly once; it reloads the table on the
				// action's next "solventlist" change.
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					action.removePropertyChangeListener("solventlist", definitionChangeListener);
					action.addPropertyChangeListener("solventlist", definitionChangeListener);
					// Rows above the last hold existing solvents and are edited at their model
					// index, since the view may be sorted. The last row is the add row, where an
					// accepted drawing is appended as "Unnamed" and default solvents are turned
					// off.
					if (row < getSolventTable().getRowCount() - 1)
					{
						if(SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Edit Solvent", (Molecule)getSolventTable().getValueAt(row, 1))))
							action.setMolecule(table.convertRowIndexToModel(row), getSketchDialogHandler().getMolecule());
					}
					else
					{
						if(SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Add Solvent", (Molecule)getSolventTable().getValueAt(row, 1)))) {
							action.addSolvent("Unnamed", getSketchDialogHandler().getMolecule());
							action.setUseDefaultSolvents(false);
						}
					}
					// The cancel is deferred until after JTable has installed the returned
					// component, so the cell never stays in in-place editing mode.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dummyEditor.cancelCellEditing();
						}
					});
					return component;
				}
			};

			/**
			 * Works as a one-shot listener: on the first "solventlist" event from the bound action
			 * it unregisters itself and reloads the table. Events from any other source are
			 * ignored.
			 */
			private final PropertyChangeListener definitionChangeListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getSource() == action) {
						action.removePropertyChangeListener("solventlist", this);
						updateTableFromModel();
					}
				}
			};

			public CustomSolventListEditor()
			{
				super();
				setLayout(new BorderLayout());
				add(getTableScroll(), BorderLayout.CENTER);

				add(getButtonPanel(), BorderLayout.EAST);
				updateTableFromModel();
				updateButtons();
				IMPORT_DEFAULTS.putValue(Action.SHORT_DESCRIPTION, "Import BeldeTia Default Solvent List");
				DELETE_SELECTED.putValue(Action.SHORT_DESCRIPTION, "Removes selected solvents from the list");
			}

			/**
			 * Replaces the whole list with the defaults. Confirmation is asked only when the table
			 * holds more than the add row, and declining refocuses the table and changes nothing.
			 * Each default is added under its own ID.
			 */
			private final Action IMPORT_DEFAULTS = new AbstractAction("", new ImageIcon(getClass().getResource(IMPORT_DEFAULT_SOLVENT_DICTIONARY_ICON_PATH))) {
				private static final long serialVersionUID = 529227556153389439L;
				@Override
				public void actionPerformed(ActionEvent e) {
					if( getSolventTable().getRowCount() > 1) {
						if (JOptionPane.showConfirmDialog(getSolventTable().getRootPane(),
								"Do you want to import default solvent list?\nCurrent list will be lost.",
								"Import default solvent list",
								JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							getSolventTable().requestFocusInWindow();
							return;
						}
					}
					action.removeAllSolvents();
					for (Molecule solvent : DEFAULT_SOLVENT_LIST) {
						action.addSolvent(extractID(solvent), solvent.cloneMolecule());
					}
					action.setUseDefaultSolvents(false);
					updateTableFromModel();
				}
			};

			/**
			 * Removes the selected rows after confirmation. An open cell edit is committed first,
			 * or cancelled if it cannot be committed, so it cannot write into a row that is about
			 * to vanish.
			 */
			private final Action DELETE_SELECTED = new AbstractAction("", new ImageIcon(getClass().getResource(REMOVE_ICON_PATH))) {
				private static final long serialVersionUID = -7807954099697722026L;
				@Override
				public void actionPerformed(ActionEvent e) {
					if(JOptionPane.showConfirmDialog(getSolventTable().getRootPane(),
							"Do you want to remove selected solvent" + (
									getSolventTable().getSelectedRowCount()>1 ? "s" : "" ) + "?",
							"Import default solvent list", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						getSolventTable().requestFocusInWindow();
						return;
					}
					TableCellEditor editor = getSolventTable().getCellEditor();
					if ( editor  != null ) {
						if ( !editor.stopCellEditing() ) {
							editor.cancelCellEditing();
						}
					}
					// Single-interval selection makes min..max exactly the selected view rows, and
					// each one is mapped to its model index. For example, view rows 2..4 give
					// three model indexes, which are removed in one call.
					int min = getSolventTable().getSelectionModel().getMinSelectionIndex();
					int max = getSolventTable().getSelectionModel().getMaxSelectionIndex();
					int[] indexes = new int[max - min + 1];
					for (int i = 0; i < max-min+1; i++) {
						indexes[i] = getSolventTable().convertRowIndexToModel(min + i);
					}
					action.removeSolvents(indexes);
					updateTableFromModel();
				}
			};

			/**
			 * The combo is editable, so it offers the default solvent IDs but also accepts any
			 * typed name.
			 */
			private JComboBox getDefinitionNameCombo()
			{
				if (solventNameCombo == null)
				{
					solventNameCombo = new JComboBox();
					solventNameCombo.setEditable(true);
					for (Molecule solvent : DEFAULT_SOLVENT_LIST) {
						solventNameCombo.addItem(extractID(solvent));
					}
				}
				return solventNameCombo;
			}

			/**
			 * Clears the model, adds one row (ID, molecule) per solvent in action order, and then
			 * appends the add row with no structure; updating masks these changes from the
			 * listener.
			 */
			private void updateTableFromModel()
			{
				updating = true;

				DefaultTableModel model = (DefaultTableModel)getSolventTable().getModel();
				while (model.getRowCount() > 0) model.removeRow(0);

				for(int i = 0; i < action.getSolventCount(); i++)
					model.addRow(new Object[] { action.getSolventID(i), action.getMolecule(i) });
				model.addRow(new Object [] { EXTERNAL_SOLVENT_ID, null });

				updating = false;
			}

			/**
			 * Takes a view row index, because it reads through the table. A row is empty when its
			 * name is null or "" and its molecule is null or reports isEmpty().
			 */
			private boolean isRowEmpty(int row) {
				String name = (String) getSolventTable().getValueAt(row, 0);
				Molecule molecule = (Molecule) getSolventTable().getValueAt(row, 1);
				return (name == null || name.equals("")) && (molecule == null || molecule.isEmpty());
			}


			private JTable getSolventTable()
			{
				if (solventTable == null)
				{
					// Starts with two columns and one row, which is replaced as soon as
					// updateTableFromModel runs.
					DefaultTableModel model = new DefaultTableModel(new Object[] {"Name", "Structure" } , 1);
					solventTable = new JTable(model){
						private static final long serialVersionUID = 1253686426798681346L;
						@Override
						public TableCellRenderer getCellRenderer(int row, int column) {
							// Placeholder rows get the hint renderer in both columns; all other
							// rows keep the column renderers.
							if ( isRowEmpty(row) ) {
								return HELP_TEXT_RENDERER;
							}
							return super.getCellRenderer(row, column);
						}
					};
					solventTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(getDefinitionNameCombo()));
					solventTable.getColumnModel().getColumn(1).setCellRenderer(new MoleculeCellRenderer());
					// The structure column is drawn by MoleculeCellRenderer and edited through the
					// sketch dialog that dummyEditor opens.
					solventTable.getColumnModel().getColumn(1).setCellEditor(dummyEditor);
					solventTable.getModel().addTableModelListener(new TableModelListener()
					{
						@Override
						public void tableChanged(TableModelEvent e)
						{
							if (!updating)
							{
								// Only name-column updates that carry a real row range are synced
								// to the action; a first row of -1 does not refer to any data row.
								if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 0 && e.getFirstRow() != -1)
								{
                                    for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
										// Event rows are model indexes, but isRowEmpty expects a
										// view index, so each row is converted first.
										if (!isRowEmpty(getSolventTable().convertRowIndexToView(row))) {
											int index = getDefaultSolventIndex(
													String.valueOf(getSolventTable().getModel().getValueAt(row, 0)));
											Molecule mol = new Molecule();
											String name = String.valueOf(getSolventTable().getModel().getValueAt(row, 0));
											// A name that matches a default ID proposes a copy of
											// that default structure with its Sgroups expanded; an
											// unknown name proposes an empty molecule.
											if (index > -1) {
												mol = DEFAULT_SOLVENT_LIST.get(index).cloneMolecule();
												mol.expandSgroups();
											}
											// For an existing row, the current structure is kept
											// when it is non-empty and either no default matched
											// or the user declines the update. For example,
											// renaming a drawn row to a default ID asks first, and
											// answering Yes replaces the drawing with the default
											// structure.
											if (getSolventTable().convertRowIndexToView(row) < getSolventTable().getRowCount() - 1) {
												if (getSolventTable().getModel().getValueAt(row, 1) instanceof Molecule &&
														!((Molecule) getSolventTable().getModel().getValueAt(row, 1)).isEmpty() &&
														(mol.isEmpty() || JOptionPane.showConfirmDialog(getSolventTable().getRootPane(),
																"Do you want to update structure?", "Default solvent found",
																JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
													mol = (Molecule) getSolventTable().getModel().getValueAt(row, 1);
												}
												action.setSolventID(row, name);
												action.setMolecule(row, mol);
											} else {
												// Typing a name into the add row appends a new
												// solvent and turns off default solvents.
												action.addSolvent(name, mol);
												action.setUseDefaultSolvents(false);
											}
										}
									}
									// The table is rebuilt so that model rows line up with action
									// indexes again.
									updateTableFromModel();
								}
								// Keeps a blank add row at the bottom: if the last row now has
								// content, a fresh one is appended while updating is set, so this
								// listener ignores it.
								if (!isRowEmpty(getSolventTable().getRowCount() - 1)) {
									updating = true;
									((DefaultTableModel)getSolventTable().getModel()).addRow(new Object[] {EXTERNAL_SOLVENT_ID, null });
									updating = false;
								}
							}
						}

					// Matching is exact and case-sensitive, unlike the case-insensitive sort
					// order; it returns -1 when no default has that ID.
					private int getDefaultSolventIndex(String name) {
						for (int i = 0; i < DEFAULT_SOLVENT_LIST.size(); i++) {
							if (extractID(DEFAULT_SOLVENT_LIST.get(i)).equals(name)) {
								return i;
							}
						}
						return -1;
					}

					});

					solventTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
					solventTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
					{
						public void valueChanged(ListSelectionEvent e)
						{
							// Button state is refreshed only once a selection change has settled.
							if (!e.getValueIsAdjusting())
								updateButtons();
						}
					});
					solventTable.setRowHeight(50);
					solventTable.setRowSorter(new CustomRowSorter(model));
					solventTable.getSelectionModel().setSelectionInterval(-1, -1);
				}
				return solventTable;
			}

			/**
			 * Delete is enabled only when some rows are selected and the selection stops before
			 * the last row, which is the add row. For example, with two solvents plus the add row,
			 * selecting rows 0–1 enables it and selecting rows 1–2 disables it.
			 */
			private void updateButtons() {
				DELETE_SELECTED.setEnabled(getSolventTable().getSelectedRowCount() > 0 &&
						getSolventTable().getSelectionModel().getMaxSelectionIndex() < getSolventTable().getRowCount() - 1);
			}

			private JPanel getButtonPanel() {
				if (buttonPanel == null)
				{
					buttonPanel = new JPanel();
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
					buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
					buttonPanel.add(new JButton(IMPORT_DEFAULTS));
					buttonPanel.add(new JButton(DELETE_SELECTED));
					for (Component component: buttonPanel.getComponents()) {
						// Setting the minimum, preferred and maximum sizes together pins each
						// button at 23x23, because BoxLayout otherwise stretches components up to
						// their maximum size.
						component.setMinimumSize(new Dimension(23, 23));
						component.setPreferredSize(new Dimension(23, 23));
						component.setMaximumSize(new Dimension(23, 23));
					}
				}
				return buttonPanel;
			}

			/**
			 * Created once with a null argument and reused for every dialog; getMolecule returns
			 * the drawing from the last accepted dialog.
			 */
			private SketchDialogHandler getSketchDialogHandler()
			{
				if (sketchDialogHandler == null)
					sketchDialogHandler = new SketchDialogHandler(null);
				return sketchDialogHandler;
			}

			/**
			 * Passes the enabled state on to both actions, the scroll pane and the table.
			 */
			@Override
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				IMPORT_DEFAULTS.setEnabled(enabled);
				DELETE_SELECTED.setEnabled(enabled);
				getTableScroll().setEnabled(enabled);
				getSolventTable().setEnabled(enabled);
			}

			private JScrollPane getTableScroll()
			{
				if (tableScroll == null)
				{
					// Horizontal scrolling is off, so the columns are fitted to the viewport
					// width; the white viewport fills the area below the last row.
					tableScroll = new JScrollPane(getSolventTable(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					tableScroll.getViewport().setBackground(Color.WHITE);
				}
				return tableScroll;
			}


			private class CustomRowSorter extends TableRowSorter<DefaultTableModel>
			{
				public CustomRowSorter(DefaultTableModel model) {
					super(model);
					// The structure column cannot be sorted; the name column uses the comparator
					// below.
					setSortable(1, false);
					// Empty names always sort after the named rows, whatever the sort direction
					setComparator(0, new Comparator<Object>() {
						public int compare(Object o1, Object o2) {
							SortOrder order = CustomRowSorter.this.getSortKeys().get(0).getSortOrder();
							if ( o1 == null || o1.toString().trim().equals("") ) {
								if ( o2 == null || o2.toString().trim().equals("") ) {
									return 0; // rows without a name keep their order: the empty add row stays last
								}
								// The sign depends on the direction because the sorter reverses
								// results when sorting descending. An unnamed o1 returns 1 when
								// ascending and -1 when descending, and after the reversal both
								// land it after the named rows.
								return ( SortOrder.DESCENDING != order ) ? 1 : -1 ;
							}
							if ( o2 == null || o2.toString().trim().equals("") ) {
								return ( SortOrder.DESCENDING != order ) ? -1 : 1 ;
							}
							// Named rows compare ignoring case, like definitionComparator.
							return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
						}
					});
				}
			}
		}
}
