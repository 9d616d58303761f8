/*
 * A Swing editor panel that reads and writes the mapping options of a MapReactionAction.
 * getEditorComponent binds the action, loads its mapping style and two flags into three radio
 * buttons and two check boxes, and returns one panel that is built once and reused. The components
 * are created lazily by their getters. Their listeners write each user change straight back into
 * whichever action was bound last, so the editor must be bound before the user can click anything.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.MapReactionAction;

import com.beldetia.mapper.Mapper;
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

public class MapReactionActionEditor implements ActionEditor<MapReactionAction>{

	private JRadioButton completeRadio = null;
	private JRadioButton changingRadio = null;
	private JRadioButton matchingRadio = null;
	private JCheckBox keepMappingCheck = null;
	private JCheckBox markBondsCheck = null;

	/**
	 * Target of every listener below; it stays null until getEditorComponent runs, and each later
	 * call rebinds it.
	 */
	private MapReactionAction mapReactionAction = null;
	private JPanel editor = null;

	private JRadioButton getCompleteRadio() {
		if (completeRadio == null) {
			// All three radios share one Action, so any click re-derives the style from whichever
			// radio is now selected.
			completeRadio = new JRadioButton(mappingStyleRadioAction);
			completeRadio.setText("Complete style mapping");
		}
		return completeRadio;
	}

	private JRadioButton getMatchingRadio() {
		if (matchingRadio == null) {
			matchingRadio = new JRadioButton(mappingStyleRadioAction);
			matchingRadio.setText("Matching style mapping");
		}
		return matchingRadio;
	}

	private JRadioButton getChangingRadio() {
		if (changingRadio == null) {
			changingRadio = new JRadioButton(mappingStyleRadioAction);
			changingRadio.setText("Changing style mapping");
		}
		return changingRadio;
	}

	private JCheckBox getKeepMappingCheck() {
		if (keepMappingCheck == null) {
			keepMappingCheck = new JCheckBox(new AbstractAction() {
				
				public void actionPerformed(ActionEvent actionEvent) {
					// Copies the box's new state into the bound action on each toggle.
					mapReactionAction.setKeepMapping(keepMappingCheck.isSelected());
				}
			});
			keepMappingCheck.setText("Keep existing mapping");
		}
		return keepMappingCheck;
	}

	private JCheckBox getMarkBondsCheck() {
		if (markBondsCheck == null) {
			markBondsCheck = new JCheckBox(new AbstractAction() {
				
				public void actionPerformed(ActionEvent actionEvent) {
					mapReactionAction.setMarkBonds(markBondsCheck.isSelected());
				}
			});
			markBondsCheck.setText("Mark bonds");
		}
		return markBondsCheck;
	}

	/**
	 * The radio getters read this field, but they only run after construction, so it is always set
	 * by then.
	 */
	private final Action mappingStyleRadioAction = new AbstractAction() {

		private static final long serialVersionUID = -5664685937296004975L;

		public void actionPerformed(ActionEvent e) { 
			if (getCompleteRadio().isSelected()) {
				mapReactionAction.setMappingStyle(Mapper.MappingStyle.COMPLETE);
			}
			else if (getMatchingRadio().isSelected()) {
				mapReactionAction.setMappingStyle(Mapper.MappingStyle.MATCHING);
			}
			else {
				mapReactionAction.setMappingStyle(Mapper.MappingStyle.CHANGING);
			}
		}
	};

	public JComponent getEditorComponent(MapReactionAction value) {
		mapReactionAction = value;
		// setSelected does not fire an ActionEvent, so loading the values here does not write them
		// back into the action.
		getCompleteRadio().setSelected(Mapper.MappingStyle.COMPLETE.equals(value.getMappingStyle()));
		getMatchingRadio().setSelected(Mapper.MappingStyle.MATCHING.equals(value.getMappingStyle()));
		getChangingRadio().setSelected(Mapper.MappingStyle.CHANGING.equals(value.getMappingStyle()));
		getKeepMappingCheck().setSelected(value.isKeepMapping());
		getMarkBondsCheck().setSelected(value.isMarkBonds());
		// The first call builds the panel; later calls reuse it with the new values loaded.
		return getEditor();
	}

	private JPanel getEditor() {
		if (editor == null) {
			CellConstraints cc = new CellConstraints();
			// The group makes the three style radios mutually exclusive; the check boxes stay
			// independent.
			ButtonGroup radioButtonGroup = new ButtonGroup();
			radioButtonGroup.add(getCompleteRadio());
			radioButtonGroup.add(getMatchingRadio());
			radioButtonGroup.add(getChangingRadio());
			// The form has two growing columns and three rows, each separated by 2dlu gaps: styles
			// go in the left column and the check boxes in the right.
			editor = new JPanel(new FormLayout("fill:default:grow, 2dlu, fill:default:grow", "min, 2dlu, min, 2dlu, min"));
			editor.add(getCompleteRadio(), cc.xy(1, 1));
			editor.add(getMatchingRadio(), cc.xy(1, 3));
			editor.add(getChangingRadio(), cc.xy(1, 5));
			editor.add(getMarkBondsCheck(), cc.xy(3, 1));
			editor.add(getKeepMappingCheck(), cc.xy(3, 3));
		}
		return editor;
	}
}
