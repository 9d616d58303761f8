/*
 * Edits the three stereo-clearing options of a ClearStereoAction with three check boxes.
 * getEditorComponent stores the action, mirrors its flags into the boxes, and returns a panel that
 * is built once and then reused. Any toggle of a box then writes all three flags back to the
 * action from the current box states.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.ClearStereoAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ClearStereoActionEditor implements ActionEditor<ClearStereoAction> {

    private JCheckBox tetrahedralCheck = null;
    private JCheckBox doubleBondCheck = null;
    private JCheckBox singleUpOrDownBondCheck = null;
    private JPanel editor = null;

    /**
     * Replaced on each getEditorComponent call; the check handler writes to whichever action was
     * passed last.
     */
    private ClearStereoAction clearStereoAction = null;

    /**
     * Shared by all three boxes, it rewrites every flag on each click rather than only the toggled
     * one, so after any click the action matches all three boxes.
     */
    private final Action CHECK_ACTION = new AbstractAction() {

            private static final long serialVersionUID = 2028118526376620271L;

            @Override
            public void actionPerformed(ActionEvent e) {
                clearStereoAction.setChirality(getTetrahedralCheck().isSelected());
                clearStereoAction.setDoubleBond(getDoubleBondCheck().isSelected());
                clearStereoAction.setSingleUpOrDownBond(getSingleUpOrDownBondCheck().isSelected());
            }
        };


    private JCheckBox getTetrahedralCheck() {
        if (tetrahedralCheck == null) {
            tetrahedralCheck = new JCheckBox(CHECK_ACTION);
            tetrahedralCheck.setText("Tetrahedral stereo");
        }
        return tetrahedralCheck;
    }

    private JCheckBox getDoubleBondCheck() {
        if (doubleBondCheck == null) {
            doubleBondCheck = new JCheckBox(CHECK_ACTION);
            doubleBondCheck.setText("Double bond stereo");
        }
        return doubleBondCheck;
    }

    private JCheckBox getSingleUpOrDownBondCheck() {
        if (singleUpOrDownBondCheck == null) {
            singleUpOrDownBondCheck = new JCheckBox(CHECK_ACTION);
            singleUpOrDownBondCheck.setText("Convert tetrahedral up-or-down bonds (wiggly) to single bonds");
        }
        return singleUpOrDownBondCheck;
    }


    @Override
    public JComponent getEditorComponent(ClearStereoAction value) {
        clearStereoAction = value;
        // setSelected fires no action event, so syncing the boxes here does not call the action's
        // setters back.
        getTetrahedralCheck().setSelected(value.isChirality());
        getDoubleBondCheck().setSelected(value.isDoubleBond());
        getSingleUpOrDownBondCheck().setSelected(value.isSingleUpOrDownBond());

        return getEditor();
    }


    private JPanel getEditor() {
        if (editor == null) {
            final CellConstraints cc = new CellConstraints();
            // One growing column holds the three boxes in rows 1, 3 and 5, with 2dlu gaps between
            // them.
            editor = new JPanel(new FormLayout("fill:default:grow", "min, 2dlu, min, 2dlu, min"));
            editor.add(getTetrahedralCheck(), cc.xy(1, 1));
            editor.add(getDoubleBondCheck(), cc.xy(1, 3));
            editor.add(getSingleUpOrDownBondCheck(), cc.xy(1, 5));
        }
        return editor;

    }

}
