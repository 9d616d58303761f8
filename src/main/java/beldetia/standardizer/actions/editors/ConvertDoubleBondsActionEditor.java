/*
 * Lets the user pick crossed or wiggly conversion for a ConvertDoubleBondsAction with two mutually
 * exclusive radio buttons, writing the choice straight back into that action. getEditorComponent
 * binds the action, mirrors its type onto the buttons and returns a panel built once and then
 * reused. Both buttons share one Swing Action, so a click on either runs the same handler.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.ConvertDoubleBondsAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConvertDoubleBondsActionEditor implements ActionEditor<ConvertDoubleBondsAction> {
    
    private JRadioButton wigglyRadio = null;
    private JRadioButton crossedRadio = null;
    private JPanel editor = null;

    /**
     * Replaced on each getEditorComponent call, so one panel serves many actions in turn; it must
     * be set before a click reaches SELECT_OPTION.
     */
    private ConvertDoubleBondsAction convertDoubleBondsAction = null;
    
    private final Action SELECT_OPTION = new AbstractAction() {
        
        private static final long serialVersionUID = 7892195520987445605L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (getCrossedRadio().isSelected()){
                convertDoubleBondsAction.setType(ConvertDoubleBondsAction.Type.CROSSED);
            } else if (getWigglyRadio().isSelected()){
                convertDoubleBondsAction.setType(ConvertDoubleBondsAction.Type.WIGGLY);
            }
        }
    };
    
    private JRadioButton getWigglyRadio(){
        if (wigglyRadio == null) {
            wigglyRadio = new JRadioButton(SELECT_OPTION); 
            wigglyRadio.setText("Convert to wiggly representation"); 
        }
        return wigglyRadio;
    }
    
    protected JRadioButton getCrossedRadio(){
        if (crossedRadio == null) {
            crossedRadio = new JRadioButton(SELECT_OPTION); 
            crossedRadio.setText("Convert to crossed representation"); 
        }
        return crossedRadio;
    }
    
    @Override
    public JComponent getEditorComponent(ConvertDoubleBondsAction value) {
        this.convertDoubleBondsAction = value;
        // setSelected does not fire the button's Action, so this sync does not write the type
        // back.
        getCrossedRadio().setSelected(ConvertDoubleBondsAction.Type.CROSSED.equals(value.getType()));
        getWigglyRadio().setSelected(ConvertDoubleBondsAction.Type.WIGGLY.equals(value.getType()));
        return getEditor();
    }

    private JPanel getEditor() {
        if (editor == null){
            CellConstraints cc = new CellConstraints();
            // Makes the two buttons exclusive; built only once because the panel is cached.
            ButtonGroup radioButtonGroup = new ButtonGroup();
            radioButtonGroup.add(getCrossedRadio());
            radioButtonGroup.add(getWigglyRadio());
            
            // One growing column; rows 1 and 3 hold the buttons, with a 2dlu gap in row 2.
            editor = new JPanel(new FormLayout("fill:default:grow", "min, 2dlu, min"));
            editor.add(getCrossedRadio(), cc.xy(1, 1));
            editor.add(getWigglyRadio(), cc.xy(1, 3));
        }
        return editor;
    }
}
