/*
 * Edits a ConvertToEnhancedStereoAction through a checkbox that forces absolute stereo and two
 * exclusive radio buttons choosing OR or AND as the default group type. Each control writes into
 * the action last bound by getEditorComponent, which also copies the action's absolute flag and
 * type onto the controls and returns a panel built once and reused. Ticking the checkbox disables
 * both radio buttons, and getEditorComponent applies the same rule when loading, so the radios can
 * be changed only while absolute stereo is off.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.ConvertToEnhancedStereoAction;
import beldetia.standardizer.actions.ConvertToEnhancedStereoAction.Type;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConvertToEnhancedStereoActionEditor implements ActionEditor<ConvertToEnhancedStereoAction> {
    
    private JCheckBox absStereoCheck = null;
    private JRadioButton defaultAndRadio = null;
    private JRadioButton defaultOrRadio = null;
    /**
     * Target of every handler; null until getEditorComponent is first called, so it must be bound
     * before any control is clicked.
     */
    private ConvertToEnhancedStereoAction convertToEnhancedStereoAction = null;
    private JPanel editor = null;

    private final Action SELECT_OPTION = new AbstractAction() {
        
        private static final long serialVersionUID = -5664685937296004975L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (getDefaultOrRadio().isSelected()){
                convertToEnhancedStereoAction.setType(Type.OR);
            } else if (getDefaultAndRadio().isSelected()){
                convertToEnhancedStereoAction.setType(Type.AND);
            }
        }
    };
    
    protected JCheckBox getAbsStereoCheck() {
        if (absStereoCheck == null) {
            absStereoCheck = new JCheckBox(new AbstractAction("Force Absolute Stereo, ignore MDL chiral flag state") {
                
                private static final long serialVersionUID = -2154337368928466089L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the absolute flag changes here; the stored type keeps its last value
                    // even while the radios are disabled.
                    convertToEnhancedStereoAction.setAbsolute(absStereoCheck.isSelected());
                    // Must match the enabled state set in getEditorComponent, so reopening the
                    // editor shows the radios greyed or active exactly as the user left them.
                    getDefaultAndRadio().setEnabled(!getAbsStereoCheck().isSelected());
                    getDefaultOrRadio().setEnabled(!getAbsStereoCheck().isSelected());
                }
            });
        }
        return absStereoCheck;
    }
    
    protected JRadioButton getDefaultAndRadio(){
        if (defaultAndRadio == null) {
            defaultAndRadio = new JRadioButton(SELECT_OPTION); 
            defaultAndRadio.setText("Stereogenic centers without enhanced stereo flag go into a new AND group when chiral flag is missing"); 
        }
        return defaultAndRadio;
    }
    
    protected JRadioButton getDefaultOrRadio(){ 
        if (defaultOrRadio == null) {
            defaultOrRadio = new JRadioButton(SELECT_OPTION); 
            defaultOrRadio.setText("Stereogenic centers without enhanced stereo flag go into a new OR group when chiral flag is missing"); 
        }
        return defaultOrRadio;
    }
    
    @Override
    public JComponent getEditorComponent(ConvertToEnhancedStereoAction value) {
        this.convertToEnhancedStereoAction = value;
        // setSelected does not fire the checkbox's Action, so loading values here neither writes
        // into the action nor updates the radios; the lines below set their enabled state instead.
        getAbsStereoCheck().setSelected(value.isAbsolute());
        getDefaultOrRadio().setSelected(Type.OR.equals(value.getType()));
        getDefaultAndRadio().setSelected(Type.AND.equals(value.getType()));
        // Follows the stored flag, e.g. an action with isAbsolute true shows its OR or AND choice
        // selected but greyed out.
        getDefaultOrRadio().setEnabled(!value.isAbsolute());
        getDefaultAndRadio().setEnabled(!value.isAbsolute());
        return getEditor();
    }
    
    private JPanel getEditor() {
        if (editor == null){
            CellConstraints cc = new CellConstraints();
            // Only the radios are grouped; the checkbox toggles on its own.
            ButtonGroup radioButtonGroup = new ButtonGroup();
            radioButtonGroup.add(getDefaultOrRadio());
            radioButtonGroup.add(getDefaultAndRadio());
            
            // One growing column; rows 1, 3 and 5 hold the checkbox, the OR button and the AND
            // button, with 2dlu gap rows between.
            editor = new JPanel(new FormLayout("fill:default:grow", "min, 2dlu, min, 2dlu, min"));
            editor.add(getAbsStereoCheck(), cc.xy(1, 1));
            editor.add(getDefaultOrRadio(), cc.xy(1, 3));
            editor.add(getDefaultAndRadio(), cc.xy(1, 5));
          
        }
        return editor;
    }
}
