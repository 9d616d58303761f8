/*
 * Builds a Swing editor for a salt-stripping action: a tabbed panel with a salt table on one tab
 * and a single checkbox on an options tab. getEditorComponent binds the action, syncs the checkbox
 * and the table from it, and returns a panel built lazily once per editor instance. Every user
 * change in the table (renaming, drawing a structure, adding, removing, importing the default
 * dictionary) is written straight into the action, and the table rows are then rebuilt from the
 * action. The action is therefore the source of truth and the table is a view of it with one
 * trailing blank row used for adding. A static default dictionary, read once and sorted by ID,
 * feeds both the name combo box and the import button.
 */
package beldetia.standardizer.actions.editors;

import beldetia.marvin.io.MPropHandler;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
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

public class StripSaltsActionEditor implements ActionEditor<StripSaltsAction> {

    /**
     * Both paths start with a slash, so getResource resolves them from the classpath root rather
     * than relative to this package.
     */
    private static final String IMPORT_DEFAULT_SALT_DICTIONARY_ICON_PATH = "/com/beldetia/alchemist/resources/images/open16.png";
    private static final String REMOVE_ICON_PATH = "/beldetia/standardizer/actions/editors/images/remove16.png";
    
    /**
     * The Swing components below are created on first use by their getters and then reused for the
     * life of this editor instance.
     */
    private JPanel mainPanel = null;
    
    private JTabbedPane tabbedPane = null;
    
    private JPanel saltListEditorPanel = null;
    private JPanel optionsPanel = null;
    
    private JCheckBox dontRemoveLastComponent = null;

    /**
     * Set by getEditorComponent before any component getter runs; the checkbox getter and the
     * salt-list constructor both read it, so it must not be null when the UI is first built.
     */
    private StripSaltsAction action;
    private CustomSaltListEditor customSaltListEditor;
    
    /**
     * Shared by every editor instance; imports and name lookups clone entries from it, so edits
     * made in the table never change the shared molecules.
     */
    private static final List<Molecule> DEFAULT_SALT_LIST;
    
    /**
     * Orders salts case-insensitively by their ID property, so "acetate" sorts before "Bromide".
     */
    private static Comparator<Molecule> definitionComparator = new Comparator<Molecule>() {
        @Override
        public int compare(Molecule o1, Molecule o2) {
            return extractID(o1).compareToIgnoreCase(extractID(o2));
        }};

    /**
     * Each checkbox click copies the new state into the action at once, so there is no separate
     * apply step.
     */
    private final Action checkAction = new AbstractAction() {
        private static final long serialVersionUID = 1071493270590302936L;

        @Override
        public void actionPerformed(ActionEvent e) {
            saveOptions();
        }};
    
    static {
        // Runs once when the class loads; the list returned by readSaltDictionary is sorted in
        // place, so it must be modifiable.
        List<Molecule> saltList = StripSaltsAction.readSaltDictionary();
        Collections.sort(saltList, definitionComparator);
        DEFAULT_SALT_LIST = saltList;
    }

    protected void saveOptions() {
        action.setDontRemoveLastComponent(getDontRemoveLastComponent().isSelected());
    }

    /**
     * The "ID" property is the key used for the combo entries, the sort order, the names given on
     * import and the default-salt lookup.
     */
    private static String extractID(Molecule salt) {
        return MPropHandler.convertToString(salt.properties(), "ID");
    }
    
    /**
     * Used only for empty rows, such as the trailing add row. It ignores the cell value and shows
     * a light-gray hint instead: the name hint in column 0 and the structure hint in any other
     * column.
     */
    private static final TableCellRenderer HELP_TEXT_RENDERER = new DefaultTableCellRenderer() {
        private static final long serialVersionUID = -6536920187863978125L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Passing false for isSelected keeps the hint row from ever showing the selection
            // highlight.
            JLabel label = ((JLabel)super.getTableCellRendererComponent(table, value, false, hasFocus, row, column));
            label.setForeground(Color.LIGHT_GRAY);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.CENTER);
            label.setAlignmentX(0.5f);
            if (column == 0) {
                label.setText("<Select or type a salt name>");
            } else {
                label.setText("<Double click to edit structure>");
            }
            return label;
        }};
    
    /**
     * The action is stored first because the getters called next read it. The default salts are
     * used only when the action has no custom salts. The checkbox, table and buttons are then
     * refreshed, since the same components may already exist from an earlier call with another
     * action.
     */
    @Override
    public JComponent getEditorComponent(StripSaltsAction action) {
        this.action = action;
        action.setUseDefaultSalts(action.getSaltList().isEmpty());
        getDontRemoveLastComponent().setSelected(action.isDontRemoveLastComponent());
        getCustomSaltListEditor().updateTableFromModel();
        getCustomSaltListEditor().updateButtons();
        
        return getComponent();    
    }

    public JPanel getComponent() {
        if (mainPanel == null) {
            mainPanel = new JPanel(new BorderLayout());
            
            mainPanel.add(getTabbedPane(), BorderLayout.CENTER);
        }
        return mainPanel;
    }

    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            
            tabbedPane.add("Salt List", getSaltListEditorPanel());
            tabbedPane.add("Options", getOptionsPanel());
        }
        return tabbedPane;
    }

    private JPanel getSaltListEditorPanel() {
        if (saltListEditorPanel == null) {
            saltListEditorPanel = new JPanel();
            
            saltListEditorPanel.setLayout(new BorderLayout());
            saltListEditorPanel.add(BorderLayout.CENTER, getCustomSaltListEditor());
        }
        return saltListEditorPanel;
    }
    
    private CustomSaltListEditor getCustomSaltListEditor() {
        if (customSaltListEditor == null) {
            customSaltListEditor = new CustomSaltListEditor();
        }
        return customSaltListEditor;
    }

    private JPanel getOptionsPanel() {
        if (optionsPanel == null) {
            optionsPanel = new JPanel();
            
            // Four padded columns and rows are laid out, but only the checkbox is placed, at
            // column 2, row 2.
            optionsPanel.setLayout(new FormLayout(
                    
                    "4dlu, fill:pref:grow, 4dlu", // columns
                    "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu")); // rows

            
            CellConstraints cc = new CellConstraints();
            
            optionsPanel.add(getDontRemoveLastComponent(), cc.xy(2, 2));
        }
        return optionsPanel;
    }
    
    private JCheckBox getDontRemoveLastComponent() {
        if (dontRemoveLastComponent == null) {
            // The action passed in has no name, so the text set on the next line is what the
            // checkbox shows.
            dontRemoveLastComponent = new JCheckBox(checkAction);
            dontRemoveLastComponent.setText("Don't Remove Last Component");
            dontRemoveLastComponent.setSelected(action.isDontRemoveLastComponent());
        }
        return dontRemoveLastComponent;
    }

    /**
     * Shows one row per salt in the action (name and structure), followed by one blank row that
     * adds a new salt when it is filled in; the import and delete buttons sit to the right.
     */
    private class CustomSaltListEditor extends JPanel {

        /**
         * Name-column value of the trailing blank row; isRowEmpty treats it as empty.
         */
        protected static final String EXTERNAL_SALT_ID = "";

        private JTable saltTable = null;
        private JScrollPane tableScroll = null;
        private JPanel buttonPanel = null;
        private JComboBox saltNameCombo = null;

        /**
         * True while the table is rebuilt in code; the model listener checks it so that each
         * programmatic addRow is not written back to the action as a user edit.
         */
        private boolean updating = false;

        private SketchDialogHandler sketchDialogHandler = null;

        /**
         * Structure-column editor that never shows an in-cell editor. Starting an edit opens a
         * modal sketch dialog, applies the result to the action, and then schedules cancellation
         * of the edit.
         */
        private final TableCellEditor dummyEditor = new DefaultCellEditor(new JTextField()) {
                
                private final JComponent component = new JComponent() {
                    private static final long serialVersionUID = 7017507498535946642L;
                    
                    };

                @Override
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, int column) {
                    // Removing before adding keeps the listener registered only once. It removes
                    // itself after the first "saltlist" event, so each dialog edit causes one
                    // table refresh.
                    action.removePropertyChangeListener("saltlist", definitionChangeListener);
                    action.addPropertyChangeListener("saltlist", definitionChangeListener);
                    
                    // Any row above the last view row is an existing salt. JTable.getValueAt takes
                    // a view index, but the action is indexed like the model, so the row is
                    // converted before setMolecule.
                    if (row < getSaltTable().getRowCount() - 1) {
                        if (SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Edit Salt", (Molecule)getSaltTable().getValueAt(row, 1)))) {
                            action.setMolecule(table.convertRowIndexToModel(row), getSketchDialogHandler().getMolecule());
                        }
                    } else {
                        if (SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Add Salt", (Molecule)getSaltTable().getValueAt(row, 1)))) {
                            // A newly drawn salt gets the placeholder name "Unnamed". The list is
                            // now custom, so the default salts are switched off.
                            action.addSalt("Unnamed", getSketchDialogHandler().getMolecule());
                            action.setUseDefaultSalts(false);
                        }
                    }
                    // Cancelling is deferred until the JTable has finished installing the returned
                    // component; this ends the edit, and the empty component is removed again.
                    SwingUtilities.invokeLater(new Runnable() {
                        
                        @Override
                        public void run() {
                        
                            CustomSaltListEditor.this.dummyEditor.cancelCellEditing();
                        }
                    });
                    return component;
                }};
        
        /**
         * Reacts only to events whose source is the bound action, and unregisters itself so that
         * it handles one change per registration.
         */
        private final PropertyChangeListener definitionChangeListener = new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getSource() == action) {
                    action.removePropertyChangeListener("saltlist", this);
                
                    updateTableFromModel();
                }
            }};

        /**
         * Replaces the action's salts with clones of the default dictionary, named by their IDs.
         * Confirmation is asked only when the table holds more than the blank row, that is, at
         * least one salt. JOptionPane.YES_OPTION and OK_OPTION are both 0, so comparing with
         * OK_OPTION accepts "Yes".
         */
        private final Action IMPORT_DEFAULTS = new AbstractAction("", new ImageIcon(getClass().getResource(IMPORT_DEFAULT_SALT_DICTIONARY_ICON_PATH))) { 

            private static final long serialVersionUID = 529227556153389439L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (getSaltTable().getRowCount() > 1) {
                    if (JOptionPane.showConfirmDialog(getSaltTable().getRootPane(), "Do you want to import default salt list?\n"+
                        "Current list will be lost.", "Import default salt list", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        getSaltTable().requestFocusInWindow();
                        return;
                    }
                }
                action.removeAllSalts();
                for (Molecule salt: DEFAULT_SALT_LIST) {
                    action.addSalt(extractID(salt), salt.clone());
                }
                action.setUseDefaultSalts(false);
                updateTableFromModel();
            }};
            
        /**
         * Removes the selected salts after confirmation. Any open cell edit is stopped first, or
         * cancelled if it can't be stopped, so that no editor stays open on a row that is being
         * removed.
         */
        private final Action DELETE_SELECTED = new AbstractAction("", new ImageIcon(getClass().getResource(REMOVE_ICON_PATH))) { 
        
                private static final long serialVersionUID = -7807954099697722026L;
        
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (JOptionPane.showConfirmDialog(getSaltTable().getRootPane(), "Do you want to remove selected salt"+
                                    (getSaltTable().getSelectedRowCount() > 1? "s" : "") +"?", "Import default salt list", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        getSaltTable().requestFocusInWindow();
                        return;
                    }
                    TableCellEditor editor = getSaltTable().getCellEditor();
                    if (editor != null && !editor.stopCellEditing()) {
                        editor.cancelCellEditing();
                    }
                    
                    // Single-interval selection mode guarantees the selected rows are contiguous.
                    // For example, view rows 2 to 4 give an array of length 3 holding the model
                    // indexes of view rows 2, 3 and 4.
                    int min = getSaltTable().getSelectionModel().getMinSelectionIndex();
                    int max = getSaltTable().getSelectionModel().getMaxSelectionIndex();
                    int [] indexes = new int[max - min + 1];
                    for (int i = 0; i < max-min + 1; i++) {
                        indexes[i] = getSaltTable().convertRowIndexToModel(min + i);
                    }
        
                    action.removeSalts(indexes);
                    updateTableFromModel();
                }};
                
        /**
         * Builds the table and buttons and fills them from the action, so the outer action must
         * already be bound when this constructor runs.
         */
        public CustomSaltListEditor() {
            super(new BorderLayout());
            this.add(getTableScroll(), BorderLayout.CENTER);
            this.add(getButtonPanel(), BorderLayout.EAST);
    
            updateTableFromModel();
            updateButtons();
            IMPORT_DEFAULTS.putValue(AbstractAction.SHORT_DESCRIPTION, "Import BeldeTia Default Salt List");
            DELETE_SELECTED.putValue(AbstractAction.SHORT_DESCRIPTION, "Removes selected salts from the list");
        }

        /**
         * The combo box is editable, so the user can type any name as well as pick one of the
         * sorted default IDs.
         */
        private JComboBox getDefinitionNameCombo() {
            if (saltNameCombo == null) {
                saltNameCombo = new JComboBox();
                saltNameCombo.setEditable(true);
                for (Molecule salt : DEFAULT_SALT_LIST) {
                    saltNameCombo.addItem(extractID(salt));
                }
            }
            return saltNameCombo;
        }
        
        /**
         * Clears the model, then adds one row per salt in action order, so model row i matches
         * action index i for every i below getSaltCount. The name listener and the delete action
         * rely on this when they pass model rows to the action. The blank add row is always
         * appended last.
         */
        private void updateTableFromModel() {
            updating = true;
            DefaultTableModel model = (DefaultTableModel) getSaltTable().getModel();
            while (model.getRowCount() > 0) {
                model.removeRow(0);
            }
            for (int i = 0; i < action.getSaltCount(); i++) {
                model.addRow(new Object[]{action.getSaltID(i), action.getMolecule(i)});
            }
            
            model.addRow(new Object[]{EXTERNAL_SALT_ID, null});
            updating = false;
        }

        /**
         * Takes a view row. A row is empty when its name is null or "" and its molecule is null or
         * has no atoms; the trailing add row always qualifies.
         */
        private boolean isRowEmpty(int row) {
            String name = (String)getSaltTable().getValueAt(row, 0);
            Molecule molecule = (Molecule)getSaltTable().getValueAt(row, 1);
            return ( name == null || name.equals("")) && (molecule == null || molecule.isEmpty());
        }

        private JTable getSaltTable() {
            if (saltTable == null) {
                // The model starts with two columns and one row, which serves as the blank add row
                // until the first rebuild.
                DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Structure"}, 1);
                saltTable = new JTable(model) {
                    private static final long serialVersionUID = 1253686426798681346L;

                    // Sends empty rows to the hint renderer; all other rows use the column's
                    // normal renderer.
                    @Override
                    public TableCellRenderer getCellRenderer(int row, int column) {
                        if (isRowEmpty(row)) {
                            return HELP_TEXT_RENDERER;
                        }
                        return super.getCellRenderer(row, column);
                    }};
                saltTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(getDefinitionNameCombo()));
                saltTable.getColumnModel().getColumn(1).setCellRenderer(new MoleculeCellRenderer());
                saltTable.getColumnModel().getColumn(1).setCellEditor(dummyEditor);
                
                // Writes name edits back to the action, and keeps a blank row at the end of the
                // table.
                saltTable.getModel().addTableModelListener(new TableModelListener() {

                    @Override
                    public void tableChanged(TableModelEvent e) {
                        if (updating) {
                            return;
                        }
                        // Only name-column updates on real rows are handled (a first row of -1
                        // would mean a header change). Rows in the event are model indexes. A name
                        // that matches a default ID brings in a clone of that default structure
                        // with its S-groups expanded; any other name brings in an empty Molecule.
                        if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 0 && e.getFirstRow() != -1) {
                            for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
                                if (!isRowEmpty(getSaltTable().convertRowIndexToView(row))) {
                                    int index = getDefaultSaltIndex(String.valueOf(getSaltTable().getModel().getValueAt(row, 0)));
                                    Molecule mol = new Molecule();
                                    String name = String.valueOf(getSaltTable().getModel().getValueAt(row, 0));
                                    if (index > -1) {
                                        mol = DEFAULT_SALT_LIST.get(index).clone();
                                        mol.expandSgroups();
                                    }  
                                    // For an existing row that already has a structure, the
                                    // structure is kept unless a default was found and the user
                                    // confirms replacing it. Typing a default name into the blank
                                    // row instead adds a new salt with the default structure, and
                                    // an unknown name adds a salt with an empty structure.
                                    if (getSaltTable().convertRowIndexToView(row) < getSaltTable().getRowCount() - 1) {
                                        if (getSaltTable().getModel().getValueAt(row, 1) instanceof Molecule && !((Molecule)getSaltTable().getModel().getValueAt(row, 1)).isEmpty()) {
                                            if (mol.isEmpty() || JOptionPane.showConfirmDialog(getSaltTable().getRootPane(), "Do you want to update structure?", "Default salt found", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                                                mol = (Molecule)getSaltTable().getModel().getValueAt(row, 1);
                                            } 
                                        } 
                                        action.setSaltID(row, name);
                                        action.setMolecule(row, mol);
                                    } else {
                                        action.addSalt(name, mol);
                                        action.setUseDefaultSalts(false);
                                    }
                                }
                            }
                            updateTableFromModel();
                        }
                        
                        // If the last view row is no longer empty, a fresh blank row is appended
                        // while updating is set, so that the listener does not treat it as a user
                        // edit.
                        if (!isRowEmpty(getSaltTable().getRowCount() - 1)) {
                            updating = true;
                            ((DefaultTableModel)getSaltTable().getModel()).addRow(new Object[]{"", null});
                            updating = false;
                        }
                    }
                    
                    // A linear scan using exact, case-sensitive ID comparison; returns -1 when no
                    // default salt has the name.
                    private int getDefaultSaltIndex(String name) {
                        for (int i = 0 ; i < DEFAULT_SALT_LIST.size(); i++) {
                            if (extractID(DEFAULT_SALT_LIST.get(i)).equals(name)) {
                                return i;
                            }
                        }
                        return -1;
                    }});
                // Required by the delete action, which treats the selection as one continuous
                // min..max range.
                saltTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                saltTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {
                            updateButtons();
                        }
                    }
                });
                // The tall rows leave room for the drawn structures.
                saltTable.setRowHeight(50);
                saltTable.setRowSorter(new CustomRowSorter(model));
                saltTable.getSelectionModel().setSelectionInterval(-1, -1);
            }
            
            return saltTable;
        }


        /**
         * Delete is enabled only when something is selected and the selection stops before the
         * blank last row. With 3 salts (4 rows), selecting rows 1 to 2 enables it, but rows 2 to 3
         * disables it because the maximum index 3 equals getRowCount() - 1.
         */
        private void updateButtons() {
            DELETE_SELECTED.setEnabled(getSaltTable().getSelectedRowCount() > 0 && getSaltTable().getSelectionModel().getMaxSelectionIndex() < getSaltTable().getRowCount() - 1);
        }

        /**
         * Two icon-only buttons stacked vertically; the minimum, preferred and maximum sizes are
         * all fixed at 23 by 23 so BoxLayout does not stretch them.
         */
        private JPanel getButtonPanel() {
            if (buttonPanel == null) {
                buttonPanel = new JPanel();
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
                buttonPanel.add(new JButton(IMPORT_DEFAULTS));
                buttonPanel.add(new JButton(DELETE_SELECTED));
                for (Component component : buttonPanel.getComponents()) {
                    component.setMinimumSize(new Dimension(23,23));
                    component.setPreferredSize(new Dimension(23,23));
                    component.setMaximumSize(new Dimension(23,23));
                }
            }
            return buttonPanel;
        }

        /**
         * One dialog handler, created with a null argument, is reused for every structure edit in
         * this panel.
         */
        private SketchDialogHandler getSketchDialogHandler() {
            if (sketchDialogHandler == null) {
                sketchDialogHandler = new SketchDialogHandler(null);
            }
            return sketchDialogHandler;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            IMPORT_DEFAULTS.setEnabled(enabled);
            DELETE_SELECTED.setEnabled(enabled);
            getTableScroll().setEnabled(enabled);
            getSaltTable().setEnabled(enabled);
        }

        /**
         * Vertical scrolling only; the white viewport makes the area below the last row match the
         * table background.
         */
        private JScrollPane getTableScroll() {
            if (tableScroll == null) {
                tableScroll = new JScrollPane(getSaltTable(),  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                tableScroll.getViewport().setBackground(Color.WHITE);
            }
            return tableScroll;
        }
        
        /**
         * Sorts by name only, with the structure column not sortable, and keeps rows whose name is
         * blank after all named rows in either direction.
         */
        private class CustomRowSorter extends TableRowSorter<DefaultTableModel> {

            public CustomRowSorter(DefaultTableModel model) {
                super(model);
                setSortable(1, false);
                setComparator(0, new Comparator<Object>() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        // TableRowSorter reverses the comparator's result for DESCENDING, so the
                        // order is read here and the sign is flipped to match. For example,
                        // comparing "" with "acetate" returns 1 when ascending; when descending it
                        // returns -1, which the sorter negates to 1, so the blank row stays last
                        // either way.
                        SortOrder order = getSortKeys().get(0).getSortOrder();
                        if (o1 == null || o1.toString().trim().equals("")) {
                            if (o2 == null || o2.toString().trim().equals("")) {
                                return 0; // rows without a name keep their order: the empty add row stays last
                            }
                            return SortOrder.DESCENDING != order? 1: -1;
                        }
                        if (o2 == null || o2.toString().trim().equals("")) {
                            return SortOrder.DESCENDING != order? -1: 1;
                        }
                        // Names are compared case-insensitively, the same way as the default
                        // dictionary's sort.
                        return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
                    }});
            }
        }
    }
}
