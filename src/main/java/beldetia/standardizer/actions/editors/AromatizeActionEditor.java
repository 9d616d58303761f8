/*
 * Builds a panel of three mutually exclusive radio buttons that edits the aromatization type of an
 * AromatizeAction. getEditorComponent stores the action, syncs the radio selection to its current
 * type, and returns a panel that is built once and then reused. After that, each radio click
 * writes the chosen type straight back into the stored action through one shared Swing action.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.AromatizeAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AromatizeActionEditor implements ActionEditor<AromatizeAction> {

    private JRadioButton basicRadio = null;
    private JRadioButton generalRadio = null;
    private JRadioButton looseRadio = null;
    /**
     * Set on every getEditorComponent call, so one editor instance can be reused for different
     * actions; the radio handler writes to whichever action was passed last.
     */
    private AromatizeAction aromatizeAction = null;
    private JPanel editor = null;


    /**
     * Shared by all three radios, it reads the current selection rather than the event source.
     * Loose is checked before the fallback, so any state where neither Basic nor Loose is selected
     * becomes GENERAL.
     */
    private final Action aromatizeTypeRadioAction = new AbstractAction() {

        private static final long serialVersionUID = -5664685937296004975L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (AromatizeActionEditor.this.getBasicRadio().isSelected()) {
                AromatizeActionEditor.this.aromatizeAction.setType(AromatizeAction.Type.BASIC);
            } else if (getLooseRadio().isSelected()) {
                AromatizeActionEditor.this.aromatizeAction.setType(AromatizeAction.Type.LOOSE);
            } else {
                AromatizeActionEditor.this.aromatizeAction.setType(AromatizeAction.Type.GENERAL);
            }
        }
    };

    /**
     * Initializes the basic aromatization radio button.
     *
     * @return radio button instance for basic style aromatization
     */
    private JRadioButton getBasicRadio() {
        if (basicRadio == null) {
            basicRadio = new JRadioButton(aromatizeTypeRadioAction);
            basicRadio.setText("Basic style aromatization");
        }
        return basicRadio;
    }

    /**
     * Initializes the general aromatization radio button.
     *
     * @return radio button instance for general style aromatization
     */
    private JRadioButton getGeneralRadio() {
        if (generalRadio == null) {
            generalRadio = new JRadioButton(aromatizeTypeRadioAction);
            generalRadio.setText("General style aromatization");
        }
        return generalRadio;
    }

    /**
     * Initializes the loose aromatization radio button.
     *
     * @return radio button instance for loose style aromatization
     */
    private JRadioButton getLooseRadio() {
        if (looseRadio == null) {
            looseRadio = new JRadioButton(aromatizeTypeRadioAction);
            looseRadio.setText("Loose style aromatization");
        }
        return looseRadio;
    }


    @Override
    public JComponent getEditorComponent(AromatizeAction value) {
        aromatizeAction = value;
        // setSelected fires no action event, so this sync leaves the action's type untouched. If
        // the type is none of the three, for example null, no radio ends up selected.
        getBasicRadio().setSelected(AromatizeAction.Type.BASIC.equals(value.getType()));
        getLooseRadio().setSelected(AromatizeAction.Type.LOOSE.equals(value.getType()));
        getGeneralRadio().setSelected(AromatizeAction.Type.GENERAL.equals(value.getType()));

        return getEditor();
    }

    private JPanel getEditor() {
        if (editor == null) {
            final CellConstraints cc = new CellConstraints();
            // Grouping makes the radios mutually exclusive. It happens only on the first build,
            // which runs after the first selection sync.
            final ButtonGroup radioButtonGroup = new ButtonGroup();
            radioButtonGroup.add(getBasicRadio());
            radioButtonGroup.add(getGeneralRadio());
            radioButtonGroup.add(getLooseRadio());

            // One growing column; rows 1, 3 and 5 hold the radios with 2dlu gaps between them,
            // listed General, Basic, Loose.
            editor = new JPanel(new FormLayout("fill:default:grow", "min, 2dlu, min, 2dlu, min"));
            editor.add(getGeneralRadio(), cc.xy(1, 1));
            editor.add(getBasicRadio(), cc.xy(1, 3));
            editor.add(getLooseRadio(), cc.xy(1, 5));

        }
        return editor;

    }
}
