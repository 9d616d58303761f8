/*
 * Edits the exclude string of an AbstractSgroupAction through a label and a single text field.
 * getEditorComponent binds the action and loads its string into the field. After that, every
 * insert, remove or attribute change copies the field's whole text back into the action. While the
 * field is empty, it paints a grey, centred hint.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.actions.AbstractSgroupAction;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SgroupsActionEditor implements ActionEditor<AbstractSgroupAction>{

	JLabel titleLabel = null;
	JLabel excludeLabel = null;
	JTextField excludeField = null;
	
	private AbstractSgroupAction sgroupAction = null;
	private JPanel editor = null;

	private JLabel getExcludeLabel() {
		if (excludeLabel == null) {
			excludeLabel = new JLabel("Exclude");
		}
		return excludeLabel;
	}

	private JTextField getExcludeField() {
		if (excludeField == null) {
			excludeField = new JTextField() {
	
				private static final long serialVersionUID = 4425495382931515902L;

				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					// The hint is drawn only while the text is empty, so it disappears as soon as
					// anything is typed.
					if (excludeField.getText().length() == 0) {
						Graphics2D g2 = (Graphics2D) g.create();
						g2.setColor(Color.GRAY);
						String text = "<Comma-separated list of group names to be exluded. E.g.: 'Ph' or 'Ph,Tos'>";
						Font font = excludeField.getFont();
						float height = excludeField.getFontMetrics(font).getLineMetrics(text, g2).getHeight();
						// The hint is centred vertically, with its baseline drawn at top + height
						// - 4. For example, a field 20 high with a line height of 16 gives top 2
						// and baseline 14. When the hint is wider than the field, left goes
						// negative and both ends are clipped.
						float top = (excludeField.getHeight() - height) / 2.0F;
						float left = (excludeField.getWidth() - excludeField.getFontMetrics(font).stringWidth(text)) / 2.0F;
						g2.drawString(text, left, top + height - 4);
						g2.dispose();
					}
				}
	
			};
			excludeField.getDocument().addDocumentListener(new DocumentListener() {
	
				private void handleChanges(DocumentEvent e){
					// The event itself is ignored; the full current text replaces the stored
					// string every time.
					sgroupAction.setExcludeString(excludeField.getText());
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					handleChanges(e);
				}
	
				@Override
				public void insertUpdate(DocumentEvent e) {
					handleChanges(e);
				}
	
				@Override
				public void removeUpdate(DocumentEvent e) {
					handleChanges(e);
				}
			});
		}
		return excludeField;
	}

	private JPanel getEditor() {
		if (editor == null) {
			CellConstraints cc = new CellConstraints();
			editor = new JPanel(new FormLayout("pref, 2dlu, fill:pref:grow",
					"min"));
			editor.add(getExcludeLabel(), cc.xy(1, 1));
			editor.add(getExcludeField(), cc.xy(3, 1));

		}
		return editor;
	}

	@Override
	public JComponent getEditorComponent(AbstractSgroupAction value) {
		// The action must be bound before setText, because setText fires the document events that
		// write into it.
		this.sgroupAction = value;
		getExcludeField().setText(value.getExcludeString());
		return getEditor();
	}

}
