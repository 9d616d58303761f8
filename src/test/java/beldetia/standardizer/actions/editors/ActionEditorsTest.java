/*
 * Tests the Swing editors that the editor provider returns for standardizer actions. Each test
 * builds actions from action strings and searches the component tree for buttons, text fields,
 * lists or tables. It then drives those components in code and asserts that the action object
 * itself changed. Several tests rely on one editor component being reused for a later action of
 * the same kind, and on sorted tables mapping view rows back to the action's list.
 */
package beldetia.standardizer.actions.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.AbstractSgroupAction;
import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.ClearStereoAction;
import beldetia.standardizer.actions.ConvertDoubleBondsAction;
import beldetia.standardizer.actions.ConvertToEnhancedStereoAction;
import beldetia.standardizer.actions.ExpandAction;
import beldetia.standardizer.actions.MapAction;
import beldetia.standardizer.actions.MapReactionAction;
import beldetia.standardizer.actions.ReplaceAtomsAction;
import beldetia.standardizer.actions.SetHydrogenIsotopeSymbolAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.CreateGroupAction;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.Mapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class ActionEditorsTest {

    static StandardizerAction action(String actionString) {
        // The reader parses the action string into a configuration, and only its first action is
        // returned.
        return new StandardizerActionStringReader(actionString).getConfiguration().getActions().get(0);
    }

    static JComponent edit(StandardizerAction action) {
        // The provider picks the editor for the action's type, and getEditorComponent binds the
        // returned component to this action.
        return StandardizerActionEditorInstanceProvider.getEditor(action).getEditorComponent(action);
    }

    /** The components of the type in the tree (buttons: with a text starting so). */
    static <T extends Component> List<T> find(Component root, Class<T> type, String text) {
        List<T> found = new ArrayList<T>();
        // A text filter casts to AbstractButton, so a non-null text only works with button types;
        // an empty text matches every button, since any string starts with "".
        if (type.isInstance(root) && (text == null || ((AbstractButton) root).getText().startsWith(text))) {
            found.add(type.cast(root));
        }
        // The search is depth-first, each node before its children in container order, and later
        // tests pick buttons by that position.
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type, text));
            }
        }
        return found;
    }

    /**
     * One parameterized case: the action string, a prefix of the button text, and a predicate that
     * must hold once the button is clicked.
     */
    static Arguments click(String actionString, String buttonText, Predicate<StandardizerAction> changed) {
        return arguments(actionString, buttonText, changed);
    }

    /**
     * Each predicate must be false on a freshly parsed action, as asserted in the test below, so a
     * single click has to flip it.
     */
    static Stream<Arguments> buttons() {
        return Stream.of(
                click("aromatize", "Basic style", a -> ((AromatizeAction) a).getType() == AromatizeAction.Type.BASIC),
                click("clearstereo", "Double bond", a -> !((ClearStereoAction) a).isDoubleBond()),
                click("convertdoublebonds", "Convert to wiggly", a -> ((ConvertDoubleBondsAction) a).getType() == ConvertDoubleBondsAction.Type.WIGGLY),
                click("converttoenhancedstereo", "Force Absolute", a -> ((ConvertToEnhancedStereoAction) a).isAbsolute()),
                click("sethydrogenisotopesymbol", "Set 2H/3H", a -> ((SetHydrogenIsotopeSymbolAction) a).getType() == SetHydrogenIsotopeSymbolAction.Type.ISOTOPE_2H3H),
                click("map", "Matching style", a -> ((MapAction) a).getMappingStyle() == Mapper.MappingStyle.MATCHING),
                click("mapreaction", "Mark bonds", a -> ((MapReactionAction) a).isMarkBonds()),
                click("clean2d", "Full", a -> ((Clean2DAction) a).getType() == Clean2DAction.Type.FULL),
                click("replaceatoms:queryatom=N:replaceatom=O", "Allow valence error", a -> ((ReplaceAtomsAction) a).isAllowValenceError()),
                click("[N+:1](=O)[O-]>>[N+0:1](=O)=O", "Exact Match Fragment", a -> ((TransformAction) a).getSearchOptions().contains("type:ffrag")),
                click("stripsalts", "Don't Remove Last", a -> ((StripSaltsAction) a).isDontRemoveLastComponent()));
    }

    @ParameterizedTest
    @MethodSource("buttons")
    void aClickOnTheEditorChangesItsAction(String actionString, String buttonText, Predicate<StandardizerAction> changed) {
        // the cached editor shown for an action changed before shows the next one as it is
        StandardizerAction before = action(actionString);
        // The first click edits the first action; the same editor is then shown for a new action.
        find(edit(before), AbstractButton.class, buttonText).get(0).doClick();
        assertTrue(changed.test(before));
        StandardizerAction action = action(actionString);
        // The new action must still be at its default, so the earlier click did not reach it
        // through the shared editor.
        assertFalse(changed.test(action));
        find(edit(action), AbstractButton.class, buttonText).get(0).doClick();
        // The second click must change the action now shown, not the one edited before.
        assertTrue(changed.test(action));
    }

    @Test
    void textFieldsWriteTheirText() {
        ExpandAction expand = (ExpandAction) action("expand:stoichiometry=3");
        // The component is built for a default expand action; the next edit call is expected to
        // rebind this same component to the action with stoichiometry 3.
        JComponent editor = edit(action("expand"));
        edit(expand);
        // Custom is selected only if the editor took its state from the rebound action's
        // stoichiometry value.
        assertTrue(find(editor, AbstractButton.class, "Custom").get(0).isSelected());
        // The first text field in the tree is the stoichiometry field, and setting its text writes
        // straight into the action without a confirm step.
        find(editor, JTextField.class, null).get(0).setText("2");
        assertEquals("2", expand.getStoichiometry());

        AbstractSgroupAction ungroup = (AbstractSgroupAction) action("ungroupsgroups");
        // For the ungroup action, the first text field holds the exclude list, written as a
        // comma-separated string.
        find(edit(ungroup), JTextField.class, null).get(0).setText("Ph,Tos");
        assertEquals("Ph,Tos", ungroup.getExcludeString());
    }

    @Test
    void theTemplateListRemovesTheSelectedTemplate() throws Exception {
        Clean2DAction clean = (Clean2DAction) action("clean2d");
        clean.setTemplates(new Molecule[] {MolImporter.importMol("c1ccccc1"), MolImporter.importMol("C1CCCCC1")});
        // Two templates are set before the editor is built, so the list model starts with both.
        JList<?> templates = find(edit(clean), JList.class, null).get(0);
        assertEquals(2, templates.getModel().getSize());
        templates.setSelectedIndex(0);
        // Three parents up from the list is the panel that also holds its buttons, and the empty
        // text filter collects all of them in tree order.
        List<AbstractButton> buttons = find(templates.getParent().getParent().getParent(), AbstractButton.class, "");
        // With the buttons in the order add, remove, import, the second to last is remove; it
        // drops the selected benzene and leaves cyclohexane.
        buttons.get(buttons.size() - 2).doClick(); // add, remove, import
        assertEquals(1, clean.getTemplates().length);
        assertEquals("C1CCCCC1", MolExporter.exportToFormat(clean.getTemplates()[0], "smiles"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"stripsalts", "removesolvents", "creategroup"})
    void aNameTypedIntoTheLastRowAddsADefinition(String actionString) {
        JTable table = find(edit(action(actionString)), JTable.class, null).get(0);
        // A new editor shows only the empty row used for adding a definition.
        assertEquals(1, table.getRowCount());
        // Typing a name into that row adds a definition, and the table then gains a new empty row
        // below it.
        table.setValueAt("Xyz", 0, 0);
        // the rows are filled anew from the action's list, with an empty row to add to
        assertEquals(2, table.getRowCount());
        assertEquals("Xyz", table.getValueAt(0, 0));
    }

    @Test
    void moveUpLeavesTheEmptyAddRowWhereItIs() {
        CreateGroupAction groups = (CreateGroupAction) action("creategroup");
        JComponent editor = edit(groups);
        JTable table = find(editor, JTable.class, null).get(0);
        table.setValueAt("Xyz", 0, 0);
        table.setValueAt("Abc", 1, 0);
        // The selection spans the Abc row and the empty add row at index 2.
        table.getSelectionModel().setSelectionInterval(1, 2); // Abc and the empty row
        find(editor, AbstractButton.class, "").stream()
                .filter(b -> "Move selected values upwards in the list".equals(b.getToolTipText())).findFirst().get().doClick();
        // The assertions require Xyz to stay first and the list to keep exactly two groups, so the
        // selected empty row becomes no definition.
        assertEquals("Xyz", groups.get(0).getAbbreviation());
        assertEquals(2, groups.getGroupList().size());
    }

    @Test
    void aSortedSaltTableTestsTheEditedRow() {
        StripSaltsAction strip = (StripSaltsAction) action("stripsalts");
        JTable table = find(edit(strip), JTable.class, null).get(0);
        table.setValueAt("Xyz", 0, 0); // no structure
        table.setValueAt("sodium", 1, 0);
        // After sorting, view row 0 is sodium and view row 1 is Xyz, the reverse of their order in
        // the action's list.
        table.getRowSorter().toggleSortOrder(0); // sodium, Xyz
        // Xyz cleared: an empty row, ignored as in the unsorted table
        table.setValueAt("", 1, 0);
        assertEquals("Xyz", strip.getSaltID(0));
        assertEquals("sodium", strip.getSaltID(1));
    }

    @Test
    void aTransformThatIsNotEditableIsNotOpenedForEditing() {
        // The anonymous subclass reports itself not editable, and the editor must honour that on a
        // double click.
        TransformAction transform = new TransformAction(Map.of(TransformAction.STRUCTURE_KEY, "[N+:1](=O)[O-]>>[N+0:1](=O)=O")) {
            @Override
            public boolean isEditable() {
                return false;
            }
        };
        RxnMolecule scheme = transform.getTransform();
        Component panel = find(new TransformActionEditor().getEditorComponent(transform), JTabbedPane.class, null).get(0).getComponentAt(0);
        for (MouseListener listener : panel.getMouseListeners()) {
            // without a display the sketch dialog cannot open: it would throw
            listener.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        }
        // The same scheme object means no edit replaced the transform.
        assertSame(scheme, transform.getTransform());
    }

    @Test
    void aSortedSaltTableKeepsTheEmptyAddRowLastBesideASaltWithoutName() {
        StripSaltsAction strip = (StripSaltsAction) action("stripsalts");
        JTable table = find(edit(strip), JTable.class, null).get(0);
        table.setValueAt("sodium", 0, 0);
        table.setValueAt("potassium", 1, 0);
        // Sorted, the view shows potassium, sodium, and then the empty add row.
        table.getRowSorter().toggleSortOrder(0); // potassium, sodium
        // Clearing sodium's name keeps its row, because the salt still has a structure, so the
        // table keeps three rows.
        table.setValueAt("", 1, 0); // sodium's structure stays
        assertEquals(3, table.getRowCount());
        // View row 2 must still be the empty add row, so typing there adds lithium as the third
        // salt instead of editing an existing one.
        table.setValueAt("lithium", 2, 0);
        assertEquals(3, strip.getSaltCount());
        assertEquals("lithium", strip.getSaltID(2));
    }
}
