/*
 * Gives every action the same shared, empty panel, ignoring the value passed in.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.StandardizerAction;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Returns a panel that does nothing.
 */
public class DefaultStandardizerActionEditor implements ActionEditor<StandardizerAction> {

    private final JPanel panel = new JPanel();

    @Override
    public JComponent getEditorComponent(StandardizerAction value) {
        // Returns the same instance on every call.
        return panel;
    }
}
