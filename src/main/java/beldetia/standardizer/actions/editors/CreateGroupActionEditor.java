/*
 * Shows the groups of a CreateGroupAction in a two-column Swing table, one row per group
 * (abbreviation, structure molecule), followed by one blank row for adding a group. Typing or
 * picking an abbreviation in column 0 updates or appends a group through the table model listener.
 * A matching default abbreviation can bring in the default structure. Double-clicking column 1
 * opens a sketch dialog instead of an inline editor. The side buttons reorder, delete or replace
 * the action's groups in place. The table is rebuilt from the action by updateTableFromModel while
 * the shared `updating` flag keeps the listener from reacting to that rebuild. getEditorComponent
 * must run first, because every handler dereferences createGroupAction.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.advancedactions.CreateGroupAction;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.GroupList;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor for Create group actions.
 */
public class CreateGroupActionEditor implements ActionEditor<CreateGroupAction> {

    /**
     * Each icon path starts with a slash, so getClass().getResource resolves it from the classpath
     * root. The lookup happens when the button actions are created with each editor instance.
     */
    private static final String IMPORT_DEFAULT_ABBREVIATED_GROUPS_ICON_PATH = "/com/beldetia/alchemist/resources/images/open16.png";
    private static final String REMOVE_ICON_PATH = "/beldetia/standardizer/actions/editors/images/remove16.png";
    private static final String UP_ICON_PATH = "/beldetia/standardizer/actions/editors/images/up16.png";
    private static final String DOWN_ICON_PATH = "/beldetia/standardizer/actions/editors/images/down16.png";

    /**
     * The same comparator must be used both to sort DEFAULT_DEFINITION_LIST and to binarySearch it
     * in the table listener; otherwise the search results are undefined.
     */
    private static Comparator<GroupDefinition> definitionComparator = new Comparator<GroupDefinition>() {

        @Override
        public int compare(GroupDefinition o1, GroupDefinition o2) {
            // Plain String.compareTo is case-sensitive, and upper case sorts before lower case, so
            // "Ph" orders before "ac". A typed "ph" does not find a default "Ph".
            return o1.getAbbreviation().compareTo(o2.getAbbreviation());
        }
    };
    /**
     * The table that manages the property input.
     */
    private JTable groupTable = null;
    /**
     * The scrollable area that holds the {@link #groupTable}.
     */
    private JScrollPane tableScroll = null;
    /**
     * Contains the table and the button panel.
     */
    private JPanel editor = null;
    /**
     * Contains the move up, move down, import defaults and delete buttons.
     */
    private JPanel buttonPanel = null;
    /**
     * A list of default groups, where each group has an identifier abbreviation
     * and a molecule representing the structure of the group.
     */
    private final static List<GroupDefinition> DEFAULT_DEFINITION_LIST;

    static {
        // The defaults are loaded once per class and shared by every editor instance.
        List<GroupDefinition> definitionList = null;
        try {
            definitionList = GroupList.getDefaultAbbrevgroup();
        } catch (IOException e) {
            // A read failure degrades to no defaults: the combo has no items, lookups never match,
            // and the import button is disabled in the constructor.
            definitionList = Collections.emptyList();
        }
        // Sorting is required for the binarySearch in the table listener, and it also puts the
        // combo items in alphabetical order.
        Collections.sort(definitionList, definitionComparator);
        DEFAULT_DEFINITION_LIST = definitionList;
    }
    /**
     * Editor for the abbreviation column that allows selection from the list of
     * default groups by name, or typing a custom one.
     */
    private JComboBox definitionNameCombo = null;
    /**
     * True while the table is being filled from the model, to avoid processing
     * the events fired as a result of these updates.
     */
    private boolean updating = false;
    /**
     * The action being edited.
     */
    private CreateGroupAction createGroupAction = null;
    /**
     * A dialog for editing (drawing) the structure of the groups.
     */
    private SketchDialogHandler sketchDialogHandler = null;
    /**
     * 'Editor' for the table. Handles opening the Sketch dialog for editing the
     * molecule/group structure for the current row.
     */
    private final TableCellEditor dummyEditor = new DefaultCellEditor(
            new JTextField()) {

                private static final long serialVersionUID = 6437304938843739497L;
                /**
                 * This empty component will be returned from the method.
                 */
                private final JComponent component = new JComponent() {

                    private static final long serialVersionUID = 7017507498535946642L;
                };

                @Override
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

                    // refresh the table once the group list of the action changes
                    createGroupAction.removePropertyChangeListener("grouplist",
                            definitionChangeListener);
                    createGroupAction.addPropertyChangeListener("grouplist",
                            definitionChangeListener);

                    // Table row i mirrors group i of the action, because updateTableFromModel adds
                    // rows in list order. Any row above the last is an existing group, and the
                    // last row is the blank add row.
                    if (row < getGroupTable().getRowCount() - 1) {
                        if (SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Edit Group",
                                (Molecule) getGroupTable().getValueAt(row, 1)))) {
                            createGroupAction.setMolecule(row,
                                    getSketchDialogHandler().getMolecule());
                        }
                    } else {
                        if (SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Add Group",
                                (Molecule) getGroupTable().getValueAt(row, 1)))) {
                            // A structure drawn in the add row becomes a new group with the
                            // placeholder name "Unnamed", which the user can then rename in column
                            // 0.
                            createGroupAction.addGroup(new GroupDefinition("Unnamed",
                                    getSketchDialogHandler().getMolecule()));
                        }
                    }
                    // Editing is cancelled only after the table has installed the returned
                    // component, so the edit ends at once. Cancelling rather than stopping keeps
                    // the text field's value from being written into the structure cell.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            dummyEditor.cancelCellEditing();
                        }
                    });

                    return component;
                }
            };
    /**
     * Renderer that shows help text for the user based on the column.
     */
    private static final TableCellRenderer HELP_TEXT_RENDERER = new DefaultTableCellRenderer() {

        private static final long serialVersionUID = -6536920187863978125L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // False is passed for isSelected so help rows never get selection colours. The label
            // text is replaced below, so the cell value itself is never shown.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);

            label.setForeground(Color.LIGHT_GRAY);
            label.setHorizontalTextPosition(JLabel.CENTER);
            label.setVerticalTextPosition(JLabel.CENTER);
            label.setAlignmentX(0.5f);

            // Column 0 is the abbreviation column; any other column is the structure column.
            if (column == 0) {
                label.setText("<Select or type an Abbreviation>");
            } else {
                label.setText("<Double click to edit structure>");
            }

            return label;
        }
    };
    /**
     * Called when the definition list changes on the edited action.
     */
    private final PropertyChangeListener definitionChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The listener removes itself on its first event from the edited action, so it
            // refreshes the table once per structure edit. Button actions therefore call
            // updateTableFromModel themselves.
            if (evt.getSource() == createGroupAction) {
                createGroupAction.removePropertyChangeListener("grouplist", this);
                updateTableFromModel();
            }
        }
    };
    //----------------------BUTTONS------------------------------

    /**
     * Used for importing the default groups.
     */
    private final Action IMPORT_DEFAULTS = new AbstractAction("",
            new ImageIcon(getClass().getResource(
                    IMPORT_DEFAULT_ABBREVIATED_GROUPS_ICON_PATH))) {

        private static final long serialVersionUID = 529227556153389439L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The import goes ahead without asking when the table has at most one row, meaning
            // only the add row and no groups. Otherwise it needs a Yes: with 3 groups there are 4
            // rows and the dialog is shown.
            if (!(getGroupTable().getRowCount() <= 1 || JOptionPane.showConfirmDialog(
                    getGroupTable().getRootPane(),
                    "Do you want to import default abbreviation groups?\nCurrent list will be lost.",
                    "Import default abbreviation groups",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
                getGroupTable().requestFocusInWindow();
                return;
            }
            // Defaults are cloned before adding, so later edits to the action's groups do not
            // alter the shared DEFAULT_DEFINITION_LIST.
            createGroupAction.removeAllGroups();
            for (GroupDefinition definition : DEFAULT_DEFINITION_LIST) {
                try {
                    createGroupAction.addGroup(definition.clone());
                } catch (CloneNotSupportedException e1) {
                    // A failed clone is logged and only that default is skipped; the loop goes on
                    // with the rest.
                    Logger.getLogger(CreateGroupActionEditor.class.getName()).log(Level.SEVERE,
                            "Failed to clone GroupDefinition", e);
                }
            }
            // An explicit rebuild is needed because the grouplist listener is only registered
            // while a structure is being edited.
            updateTableFromModel();
        }
    };
    /**
     * Moves the selected values up in the list.
     */
    private final Action MOVE_UP = new AbstractAction("",
            new ImageIcon(getClass().getResource(UP_ICON_PATH))) {

        private static final long serialVersionUID = -6850779896378582794L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Any cell edit in progress is committed, or discarded if it cannot stop, before rows
            // move. Otherwise the pending value would land in a row that now holds a different
            // group.
            TableCellEditor editor = getGroupTable().getCellEditor();
            if (editor != null && !editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }

            // With single-interval selection, min..max is one contiguous block. updateButtons
            // enables this action only when min > 0 and max is below the add row, so index min - 1
            // exists.
            int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
            int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();

            // The block is rotated up by one. Example: list [A,B,C,D,E] with min=2 and max=3 gives
            // temp=B and shifts to [A,C,D,D,E], then set(3,B) gives [A,C,D,B,E].
            GroupDefinition temp = createGroupAction.get(min - 1);
            for (int i = min - 1; i < max; i++) {
                createGroupAction.set(i, createGroupAction.get(i + 1));
            }
            createGroupAction.set(max, temp);

            updateTableFromModel();
            // The rebuild removes every row and so clears the selection. Reselecting the shifted
            // block lets the user press the button again.
            getGroupTable().getSelectionModel().setSelectionInterval(min - 1,
                    max - 1);
            getGroupTable().scrollRectToVisible(getGroupTable().getCellRect(
                    min - 1, 0, true));
        }
    };
    /**
     * Moves down the selected values in the list.
     */
    private final Action MOVE_DOWN = new AbstractAction("",
            new ImageIcon(getClass().getResource(DOWN_ICON_PATH))) {

        private static final long serialVersionUID = -9033319957551300646L;

        @Override
        public void actionPerformed(ActionEvent e) {
            TableCellEditor editor = getGroupTable().getCellEditor();
            if (editor != null && !editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }

            // Enabled only when max < rowCount - 2, so index max + 1 is a real group and not the
            // add row. With 5 groups there are 6 rows, max is at most 3, and max + 1 is at most 4.
            int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
            int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();

            // The block is rotated down by one. Example: [A,B,C,D,E] with min=1 and max=2 gives
            // temp=D, shifts to [A,B,B,C,E], then set(1,D) gives [A,D,B,C,E].
            GroupDefinition temp = createGroupAction.get(max + 1);
            for (int i = max; i >= min; i--) {
                createGroupAction.set(i + 1, createGroupAction.get(i));
            }
            createGroupAction.set(min, temp);

            updateTableFromModel();
            getGroupTable().getSelectionModel().setSelectionInterval(min + 1,
                    max + 1);

            // The view scrolls to the lowest moved row, so repeated moves downward stay in view.
            getGroupTable().scrollRectToVisible(getGroupTable().getCellRect(
                    max + 1, 0, true));
        }
    };
    /**
     * Removes selected values from the list
     */
    private final Action DELETE_SELECTED = new AbstractAction("",
            new ImageIcon(getClass().getResource(REMOVE_ICON_PATH))) {

        private static final long serialVersionUID = -7807954099697722026L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The prompt says "groups" when more than one row is selected.
            if (JOptionPane.showConfirmDialog(
                    getGroupTable().getRootPane(),
                    "Do you want to remove selected abbreviation group"
                    + (getGroupTable().getSelectedRowCount() > 1 ? "s" : "") + "?",
                    "Import default abbreviation groups",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                getGroupTable().requestFocusInWindow();
                return;
            }

            TableCellEditor editor = getGroupTable().getCellEditor();
            if (editor != null && !editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }

            int min = getGroupTable().getSelectionModel().getMinSelectionIndex();
            int max = getGroupTable().getSelectionModel().getMaxSelectionIndex();

            // The removal repeats max - min + 1 times at index min, because each removal slides
            // the next selected group into that index. Example: min=1 and max=3 removes three
            // groups, all at index 1.
            for (int i = 0; i < max - min + 1; i++) {
                createGroupAction.removeGroup(createGroupAction.get(min));
            }

            updateTableFromModel();
        }
    };

    public CreateGroupActionEditor() {

        // Tooltips are the only text on these buttons, since every action is created with an empty
        // name.
        IMPORT_DEFAULTS.putValue(Action.SHORT_DESCRIPTION,
                "Import Examplesoft Default Abbreviation Groups");
        // no defaults when they could not be read: importing would only clear the list
        IMPORT_DEFAULTS.setEnabled(!DEFAULT_DEFINITION_LIST.isEmpty());

        MOVE_UP.putValue(Action.SHORT_DESCRIPTION,
                "Move selected values upwards in the list");
        MOVE_DOWN.putValue(Action.SHORT_DESCRIPTION,
                "Move selected values downwards in the list");
        DELETE_SELECTED.putValue(Action.SHORT_DESCRIPTION,
                "Removes selected Groups from the list");
    }

    /**
     * Lazy initializing getter of the definitionNameCombo.
     * 
     * @return the {@link #definitionNameCombo} component
     */
    private JComboBox getDefinitionNameCombo() {
        if (definitionNameCombo == null) {
            // The combo is editable, so abbreviations outside the default list can be typed; the
            // listed items follow the sorted default order.
            definitionNameCombo = new JComboBox();
            definitionNameCombo.setEditable(true);
            for (GroupDefinition definition : DEFAULT_DEFINITION_LIST) {
                definitionNameCombo.addItem(definition.getAbbreviation());
            }
        }
        return definitionNameCombo;
    }

    /**
     * Updates table rows according to the current model.
     */
    private void updateTableFromModel() {
        // The flag makes the table model listener ignore the removeRow and addRow events fired by
        // this rebuild.
        updating = true;
        DefaultTableModel model = (DefaultTableModel) getGroupTable().getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }

        for (int i = 0; i < createGroupAction.getGroupList().size(); i++) {
            GroupDefinition groupDef = createGroupAction.get(i);
            model.addRow(new Object[]{groupDef.getAbbreviation(),
                        groupDef.getOriginal()});
        }
        // A trailing blank row is always appended so a new group can be entered.
        model.addRow(new Object[]{null, null});
        updating = false;
    }

    /**
     * Check if the row is empty.
     * A row is considered empty if both its name and the molecule are
     * empty.
     * 
     * @param row to check
     * @return true if empty false if not
     */
    private boolean isRowEmpty(int row) {
        String name = (String) getGroupTable().getValueAt(row, 0);
        Molecule molecule = (Molecule) getGroupTable().getValueAt(row, 1);
        // Whitespace-only names count as empty. A null or empty molecule also counts as empty, so
        // both cells must be blank for the row to be empty.
        return (name == null || name.trim().isEmpty()) && (molecule == null || molecule.isEmpty());
    }

    /**
     * Lazy initializing getter of the groupTable component.
     * 
     * @return {@link #groupTable}
     */
    private JTable getGroupTable() {
        if (groupTable == null) {
            // The model starts with one blank row, which serves as the add row until an action is
            // loaded.
            groupTable = new JTable(new DefaultTableModel(
                    new Object[]{"Abbreviation", "Structure"},
                    1)) {

                private static final long serialVersionUID = 1253686426798681346L;

                @Override
                public TableCellRenderer getCellRenderer(int row, int column) {
                    // the last (add) row and empty rows show help text
                    if ((row == getRowCount() - 1) || isRowEmpty(row)) {
                        return HELP_TEXT_RENDERER;
                    } else {
                        return super.getCellRenderer(row, column);
                    }
                }
            };

            groupTable.getColumnModel().getColumn(0).setCellEditor(
                    new DefaultCellEditor(getDefinitionNameCombo()));
            groupTable.getColumnModel().getColumn(1).setCellRenderer(
                    new MoleculeCellRenderer());
            groupTable.getColumnModel().getColumn(1).setCellEditor(dummyEditor);

            // This listener turns user edits into changes on the action. It only handles UPDATE
            // events on column 0 with a real row index, and it skips everything while `updating`
            // is set.
            groupTable.getModel().addTableModelListener(
                    new TableModelListener() {

                        @Override
                        public void tableChanged(TableModelEvent e) {
                            if (!updating) {
                                if (e.getType() == TableModelEvent.UPDATE) {
                                    if (e.getColumn() == 0 && e.getFirstRow()
                                            != -1) {
                                        for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
                                            if (!isRowEmpty(row)) {
                                                // The search key is a throwaway definition with an
                                                // empty molecule, because the comparator reads only
                                                // the abbreviation. A result above -1 means an exact
                                                // default match; a miss returns a negative insertion
                                                // point.
                                                int index = Collections.binarySearch(DEFAULT_DEFINITION_LIST,
                                                        new GroupDefinition(String.valueOf(getGroupTable().getModel().getValueAt(
                                                        row, 0)),
                                                        new Molecule()),
                                                        definitionComparator);
                                                Molecule mol = new Molecule();
                                                String name = String.valueOf(getGroupTable().getValueAt(row, 0));
                                                if (index > -1) {
                                                    // The default structure is cloned and the clone is
                                                    // expanded, so the shared default list is never
                                                    // modified.
                                                    mol = DEFAULT_DEFINITION_LIST.get(
                                                            index).getOriginal().cloneMolecule();
                                                    mol.expandSgroups();
                                                }
                                                if (row < getGroupTable().getRowCount() - 1) {
                                                    // The row's current structure is kept when it is
                                                    // non-empty and either no default matched or the
                                                    // user declines the replacement. The question is
                                                    // asked only when both a current structure and a
                                                    // default exist. Example: renaming a drawn row to a
                                                    // default name asks the user, and answering No keeps
                                                    // the drawing.
                                                    if (getGroupTable().getValueAt(row,
                                                            1) instanceof Molecule
                                                            && !((Molecule) getGroupTable().getValueAt(
                                                            row,
                                                            1)).isEmpty()
                                                            && (mol.isEmpty()
                                                            || JOptionPane.showConfirmDialog(
                                                            getGroupTable().getRootPane(),
                                                            "Do you want to update structure?",
                                                            "Default group found",
                                                            JOptionPane.YES_NO_OPTION)
                                                            != JOptionPane.YES_OPTION)) {
                                                        mol = (Molecule) getGroupTable().getValueAt(
                                                                row, 1);
                                                    }
                                                    // The existing definition is changed in place at the
                                                    // same index, so its position in the list stays the
                                                    // same.
                                                    GroupDefinition groupDef = createGroupAction.get(row);
                                                    groupDef.setAbbreviation(
                                                            name);
                                                    groupDef.setOriginal(mol);
                                                } else {
                                                    // A name typed into the add row appends a new group.
                                                    // Its structure is the expanded default if one
                                                    // matched, or else an empty molecule.
                                                    createGroupAction.addGroup(
                                                            new GroupDefinition(
                                                            name,
                                                            mol));
                                                }
                                            }
                                        }
                                        // The rebuild shows the action's state and provides a
                                        // fresh add row after an append.
                                        updateTableFromModel();
                                    }
                                }

                                // After any other handled event, a new blank row is added if the
                                // last row has become non-empty. The flag is set so that this
                                // insertion does not re-enter the listener.
                                if (!isRowEmpty(getGroupTable().getRowCount() - 1)) {
                                    updating = true;
                                    ((DefaultTableModel) getGroupTable().getModel()).addRow(new Object[]{
                                                null, null});
                                    updating = false;
                                }
                            }
                        }
                    });
            // The move and delete actions treat min..max as one contiguous block, so only
            // single-interval selection is allowed.
            groupTable.setSelectionMode(
                    ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            groupTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            // Button states are recomputed only once a selection change has
                            // finished adjusting.
                            if (!e.getValueIsAdjusting()) {
                                updateButtons();
                            }
                        }
                    });
            // The 50-pixel row height gives the structure renderer room to draw a molecule.
            groupTable.setRowHeight(50);
            groupTable.getSelectionModel().setSelectionInterval(-1, -1);
        }
        return groupTable;
    }

    /**
     * Updates buttons based on selection.
     */
    private void updateButtons() {
        // Move up needs a selection that does not start at the top and does not include the add
        // row. With 3 groups (4 rows), selecting rows 1-2 enables it, while selecting row 0 or row
        // 3 disables it.
        MOVE_UP.setEnabled(getGroupTable().getSelectionModel().getMinSelectionIndex()
                > 0 && getGroupTable().getSelectionModel().getMaxSelectionIndex()
                < getGroupTable().getRowCount() - 1);
        // Move down needs a selection whose last row has a group below it. A max of -1 means
        // nothing is selected.
        MOVE_DOWN.setEnabled(getGroupTable().getSelectionModel().getMaxSelectionIndex()
                > -1 && getGroupTable().getSelectionModel().getMaxSelectionIndex()
                < getGroupTable().getRowCount() - 2);
        // Delete needs a selection that does not reach the add row.
        DELETE_SELECTED.setEnabled(getGroupTable().getSelectedRowCount()
                > 0 && getGroupTable().getSelectionModel().getMaxSelectionIndex()
                < getGroupTable().getRowCount() - 1);
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            buttonPanel.setLayout(new BoxLayout(buttonPanel,
                    BoxLayout.Y_AXIS));
            buttonPanel.add(new JButton(MOVE_UP));
            buttonPanel.add(new JButton(MOVE_DOWN));
            buttonPanel.add(new JButton(IMPORT_DEFAULTS));
            buttonPanel.add(new JButton(DELETE_SELECTED));

            // BoxLayout respects maximum size, so setting all three sizes keeps every button a
            // fixed 23x23 square.
            for (Component component : buttonPanel.getComponents()) {
                component.setMinimumSize(new Dimension(23, 23));
                component.setPreferredSize(new Dimension(23, 23));
                component.setMaximumSize(new Dimension(23, 23));
            }
        }
        return buttonPanel;
    }

    private SketchDialogHandler getSketchDialogHandler() {
        // One handler is reused, so getMolecule reads the result of the dialog that was just shown
        // through the same instance.
        if (sketchDialogHandler == null) {
            sketchDialogHandler = new SketchDialogHandler(null);
        }

        return sketchDialogHandler;
    }

    private JPanel getEditor() {
        if (editor == null) {
            editor = new JPanel(new BorderLayout());
            editor.add(getTableScroll(), BorderLayout.CENTER);
            editor.add(getButtonPanel(), BorderLayout.EAST);
        }
        return editor;
    }

    /**
     * Lazy initializing getter of the {@link #tableScroll} component.
     * 
     * @return the initialized component
     */
    private JScrollPane getTableScroll() {
        if (tableScroll == null) {
            // There is no horizontal scrollbar, so the columns are sized to the visible width.
            tableScroll = new JScrollPane(getGroupTable(),
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // The viewport background is painted white below the last row.
            tableScroll.getViewport().setBackground(Color.WHITE);

        }
        return tableScroll;
    }

    @Override
    public JComponent getEditorComponent(CreateGroupAction value) {
        // This must run before any user interaction, since all listeners and actions act on
        // createGroupAction. Later calls switch the action but return the same lazily built panel.
        this.createGroupAction = value;
        updateTableFromModel();
        updateButtons();
        return getEditor();
    }
}
