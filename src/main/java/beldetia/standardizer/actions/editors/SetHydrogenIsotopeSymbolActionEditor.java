/*
 * Edits the type of a SetHydrogenIsotopeSymbolAction with two radio buttons in one ButtonGroup,
 * one button for each type. getEditorComponent binds the action and selects the button that
 * matches its current type. Both buttons run SELECT_OPTION, which writes the selected type back
 * into the bound action.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.SetHydrogenIsotopeSymbolAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SetHydrogenIsotopeSymbolActionEditor implements ActionEditor<SetHydrogenIsotopeSymbolAction> {

	private JRadioButton isotopeDTRadio = null;
	private JRadioButton isotope2H3HRadio = null;
	
	private JPanel editor = null;
	
	private SetHydrogenIsotopeSymbolAction setHydrogenIsotopeSymbolAction = null;
	
	private JRadioButton getIsotopeDTRadio() {
		if (isotopeDTRadio == null) {
			// The button is built around SELECT_OPTION so a click runs it. The label is set
			// afterwards because that action carries no name.
			isotopeDTRadio = new JRadioButton(SELECT_OPTION);
			isotopeDTRadio.setText("Set D/T atom symbol for hydrogen isotopes");
		}
		return isotopeDTRadio;
	}
	
	protected JRadioButton getIsotope2H3HRadio() {
		if (isotope2H3HRadio == null) {
			isotope2H3HRadio = new JRadioButton(SELECT_OPTION);
			isotope2H3HRadio.setText("Set 2H/3H atom symbol for hydrogen isotopes");
		}
		return isotope2H3HRadio;
	}
	
	@Override
	public JComponent getEditorComponent(SetHydrogenIsotopeSymbolAction value) {
		this.setHydrogenIsotopeSymbolAction = value;
		// Setting the selection in code fires no ActionEvent, so loading the type does not write
		// it back. When the type matches neither constant, both buttons stay unselected.
		getIsotopeDTRadio().setSelected(SetHydrogenIsotopeSymbolAction.Type.ISOTOPE_DT.equals(value.getType()));
		getIsotope2H3HRadio().setSelected(SetHydrogenIsotopeSymbolAction.Type.ISOTOPE_2H3H.equals(value.getType()));
		return getEditor();
	}

	private JPanel getEditor() {
		if (editor == null) {
			CellConstraints cc = new CellConstraints();
			ButtonGroup radioButtonGroup = new ButtonGroup();
			radioButtonGroup.add(getIsotopeDTRadio());
			radioButtonGroup.add(getIsotope2H3HRadio());
			editor = new JPanel(new FormLayout("fill:default:grow", 
					"min, 2dlu, min"));
			editor.add(getIsotopeDTRadio(), cc.xy(1, 1));
			editor.add(getIsotope2H3HRadio(), cc.xy(1, 3));
		}
		return editor;
	}
	
	/**
	 * As an instance field, this is created during construction, before any getter can pass it to
	 * a button.
	 */
	private final Action SELECT_OPTION = new AbstractAction() {
		
		private static final long serialVersionUID = -4149520787173676158L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// DT is checked first; if neither button is selected, the type is left unchanged.
			if (getIsotopeDTRadio().isSelected()) {
				setHydrogenIsotopeSymbolAction.setType(SetHydrogenIsotopeSymbolAction.Type.ISOTOPE_DT);
			} else if (getIsotope2H3HRadio().isSelected()) {
				setHydrogenIsotopeSymbolAction.setType(SetHydrogenIsotopeSymbolAction.Type.ISOTOPE_2H3H);
			}
		}
	};
	
}
