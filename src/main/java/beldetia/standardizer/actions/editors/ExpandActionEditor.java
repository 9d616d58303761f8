/*
 * Edits an ExpandAction's stoichiometry through two radio buttons and a text field: one radio
 * stores the fixed value "Stoichiometry", and the other stores whatever the field holds.
 * getEditorComponent binds the action, syncs the widgets to its current value, and returns a panel
 * that is built once and reused for later actions. Radio clicks and field edits write straight to
 * the bound action, so getEditorComponent must run before either can fire.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.ExpandAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for declaring whether the stoichiometry fitting of the
 * {@link ExpandAction action} should be done or a given custom
 * override should be used.
 */
public class ExpandActionEditor implements ActionEditor<ExpandAction> {

    /**
     * Value stored when the Stoichiometry radio is chosen; any other stored value selects Custom
     * when the editor is loaded.
     */
    public static final String PROPERTY_VALUE_STOICHIOMETRY = "Stoichiometry";
    private JRadioButton stoichiometryRadio = null;
    private JRadioButton customRadio = null;
    private JTextField customTextField = null;
    private JPanel editor = null;
    /**
     * Action that every listener writes to; getEditorComponent sets it and replaces it on each
     * call.
     */
    private ExpandAction expandAction = null;
    /**
     * Shared by the {@link #stoichiometryRadio} and {@link #customRadio}
     * components.
     */
    private final Action SELECT_OPTION = new AbstractAction() {

        private static final long serialVersionUID = 5291528489494018656L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The field is editable only while Custom is chosen; clicking Stoichiometry disables
            // it and stores "Stoichiometry", while clicking Custom enables it and stores the
            // field's current text.
            getCustomTextField().setEnabled(!getStoichiometryRadio().isSelected());
            if (getStoichiometryRadio().isSelected()) {
                expandAction.setStoichiometry(PROPERTY_VALUE_STOICHIOMETRY);
            } else {
                expandAction.setStoichiometry(getCustomTextField().getText());
            }

        }
    };

    /**
     * @return the {@link #stoichiometryRadio} component
     */
    private JRadioButton getStoichiometryRadio() {
        if (stoichiometryRadio == null) {
            stoichiometryRadio = new JRadioButton(SELECT_OPTION);
            stoichiometryRadio.setText("Stoichiometry");
        }
        return stoichiometryRadio;
    }

    /**
     * @return the {@link #customRadio} component.
     */
    protected JRadioButton getCustomRadio() {
        if (customRadio == null) {
            customRadio = new JRadioButton(SELECT_OPTION);
            customRadio.setText("Custom");
        }
        return customRadio;
    }

    /**
     * @return the {@link #customTextField} component.
     */
    protected JTextField getCustomTextField() {
        if (customTextField == null) {
            customTextField = new JTextField();
            // Every insert, removal or attribute change writes the full text to the action, so the
            // action follows the field keystroke by keystroke.
            customTextField.getDocument().addDocumentListener(
                    new DocumentListener() {

                        private void handleUpdate(DocumentEvent e) {
                            expandAction.setStoichiometry(
                                    getCustomTextField().getText());
                        }

                        @Override
                        public void changedUpdate(DocumentEvent e) {
                            handleUpdate(e);
                        }

                        @Override
                        public void insertUpdate(DocumentEvent e) {
                            handleUpdate(e);
                        }

                        @Override
                        public void removeUpdate(DocumentEvent e) {
                            handleUpdate(e);
                        }
                    });
        }
        return customTextField;
    }

    @Override
    public JComponent getEditorComponent(ExpandAction value) {
        // This must come first, because the setText below fires the document listener, which
        // writes to expandAction.
        this.expandAction = value;
        getCustomTextField().setText(value.getStoichiometry());
        // setSelected fires no ActionEvent, so SELECT_OPTION does not run here and the enabled
        // state is synced by hand below; both radios are set because on the first call the
        // ButtonGroup does not exist yet.
        getStoichiometryRadio().setSelected(
                PROPERTY_VALUE_STOICHIOMETRY.equals(value.getStoichiometry()));
        // For a value of "2:1", Custom is selected and the field shows "2:1" enabled.
        getCustomRadio().setSelected(!PROPERTY_VALUE_STOICHIOMETRY.equals(value.getStoichiometry()));
        getCustomTextField().setEnabled(!getStoichiometryRadio().isSelected());

        return getEditor();
    }

    private JPanel getEditor() {
        if (editor == null) {
            CellConstraints cc = new CellConstraints();
            // The group keeps the two radios mutually exclusive.
            ButtonGroup radioButtonGroup = new ButtonGroup();
            radioButtonGroup.add(getStoichiometryRadio());
            radioButtonGroup.add(getCustomRadio());
            // The radios sit in column 1 of rows 1 and 3, and the field fills the growing column 3
            // beside Custom, with 2dlu gaps between.
            editor = new JPanel(
                    new FormLayout("min, 2dlu, fill:default:grow", "min, 2dlu, min"));
            editor.add(getStoichiometryRadio(), cc.xy(1, 1));
            editor.add(getCustomRadio(), cc.xy(1, 3));
            editor.add(getCustomTextField(), cc.xy(3, 3));
        }
        return editor;
    }
}
