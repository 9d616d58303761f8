/*
 * Renders list entries that are standardizer class descriptors as a two-line panel, with the ID in
 * bold above the class name and an HTML tooltip of its jar path, class name and editor class name.
 * Any other value becomes a new label showing its toString. The panel and both labels are built
 * lazily on first use and reused by every cell, so each call overwrites their text, background and
 * tooltip.
 */
package beldetia.standardizer.ui;

import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ClassCellRenderer implements ListCellRenderer {
	
	/**
	 * the panel containing the ID and the class name
	 */
	private JPanel component = null;
	
	/**
	 * the id of the standardizer
	 */
	protected JLabel idText = null;
	
	/**
	 * the class name of the standardizer
	 */
	protected JLabel descriptionLabel = null;

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		Component label;
		
		label = getComponent();
		
		if (value instanceof StandardizerClassDescriptor) {
			StandardizerClassDescriptor descriptor = (StandardizerClassDescriptor) value;
			getIDText().setText(descriptor.getID());
			getDescriptionLabel().setText(descriptor.getClassName());
			// Both branches of the colour choice are needed because the panel is shared, so a
			// previously selected row's gray would otherwise carry over to the next cell drawn.
			getComponent().setBackground(isSelected ? Color.LIGHT_GRAY :
				Color.WHITE);
			getComponent().setToolTipText(getToolTip(descriptor));
		} else {
			label = new JLabel(value.toString());
		}
		
		return label;
	}

	private String getToolTip(StandardizerClassDescriptor descriptor) {
		// The capacity of 255 only presizes the buffer, which grows for longer tooltips.
		StringBuffer tooltip = new StringBuffer(255);

		tooltip.append("<html><body><b>");
		tooltip.append(descriptor.getID());
		tooltip.append("</b>");
		
		Map<String, String> contents = createContent(descriptor);
			
		// The map keeps insertion order, so the rows always appear as Jar path, Classname, Editor
		// Classname.
		for (String key : contents.keySet()) {
			tooltip.append("<div style=\"width: 200px;\"><b>");
			tooltip.append(key);
			tooltip.append(":</b> ");
			// A missing value prints as an empty string rather than the text "null".
			tooltip.append(contents.get(key) == null ? "" : contents.get(key));
			tooltip.append("</div>");
		}

		tooltip.append("</body></html>");

		return tooltip.toString();
	}	
	
	private Map<String, String> createContent(StandardizerClassDescriptor descriptor) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		
		result.put("Jar path", descriptor.getJar());
		result.put("Classname", descriptor.getClassName());

		if (descriptor instanceof StandardizerClassDescriptor) {
			result.put("Editor Classname", descriptor.getEditorClassName());	
		}
		
		return result;
	}

	/**
	 * returns the panel containing the ID and the class name of the standardizer
	 * @return the compound component
	 */
	protected JPanel getComponent() {
		if (component == null) {
			component = new JPanel();
			CellConstraints cc = new CellConstraints();
			component.setBackground(Color.LIGHT_GRAY);
			// The 4dlu columns and the outer 4dlu rows are margins; the labels go in the growing
			// column 2 and the min-height rows 2 and 4, with 2dlu between them.
			component.setLayout(new FormLayout("4dlu, fill:min:grow, 4dlu",
					"4dlu, min, 2dlu, min, 4dlu"));
			// The ID label must be created before the description label, whose font is derived
			// from it.
			component.add(getIDText(), cc.xy(2, 2));
			component.add(getDescriptionLabel(), cc.xy(2, 4));
		}
		return component;
	}
	
	/**
	 * the ID of the standardizer
	 * @return the label containing the ID
	 */
	protected JLabel getIDText() {
		if (idText == null) {
			idText = new JLabel();
			idText.setBorder(null);
			idText.setFont(idText.getFont().deriveFont(Font.BOLD));
			// A transparent label lets the panel's selection background show through.
			idText.setOpaque(false);
		}
		return idText;
	}
	
	/**
	 * the class name of the standardizer
	 * @return the label containing the class name
	 */
	protected JLabel getDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new JLabel();
			descriptionLabel.setOpaque(false);
			// This uses idText without creating it, so it needs getIDText to have run first, as
			// getComponent ensures.
			descriptionLabel.setFont(idText.getFont()
					.deriveFont(Font.PLAIN));
		}
		return descriptionLabel;
	}

}
