/*
 * Switches between two cards with a CardLayout: the descriptor list editor and a single-descriptor
 * editor. "panelChange" from the list loads the new descriptor into the editor and shows that
 * card. The editor's "result" adds the edited descriptor when the new value is true, then returns
 * to the list in either case. The list's OK writes the dotfile, and both OK and Cancel are
 * re-fired as "resultCreated".
 */
package beldetia.standardizer.ui;

import beldetia.standardizer.StandardizerActionFactory;
import beldetia.util.DotfileUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StandardizerFactoryPanel extends JPanel {

    /**
     * This name differs from the list editor's "result" key, so listeners on this panel never
     * confuse the two.
     */
    public static final String PROPERTY_KEY_RESULT = "resultCreated";
    private static final String STANDARDIZER_ACTION_PANEL = "standardizerAction";
    private static final String FACTORY_PANEL = "factory";
    private StandardizerFactoryEditor factoryPanel;
    private Editor.StandardizerClassEditor standardizerActionEditor;

    public StandardizerFactoryPanel() {
        setLayout(new CardLayout());
        // The first card added is the one shown at startup, so the list comes first.
        add(getFactoryPanel(), FACTORY_PANEL);
        add(getStandardizerPanel(), STANDARDIZER_ACTION_PANEL);
        setPreferredSize(new Dimension(500, 250));
    }

    private StandardizerFactoryEditor getFactoryPanel() {
        if (factoryPanel == null) {
            factoryPanel = new StandardizerFactoryEditor();
            // One listener receives every property of the list editor and dispatches on the
            // property name.
            factoryPanel.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (StandardizerFactoryEditor.PROPERTY_KEY_RESULT.equals(event.getPropertyName())) {
                        if ((Boolean) event.getNewValue()) {
                            OutputStream outputStream = null;
                            try {
                                // Overwrites the same dotfile that the list editor's constructor
                                // reads, so the saved list is loaded at the next start.
                                outputStream = new FileOutputStream(DotfileUtil.getDotFile("userdefinedstandardizers.xml"));
                                saveConfiguration(outputStream);
                            } catch (IOException ex) {
                                JOptionPane.showMessageDialog(StandardizerFactoryPanel.this, "Standardizer external configuration could not be saved!", "Write error!", JOptionPane.ERROR_MESSAGE);
                            } finally {
                                try {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (IOException ex) {
                                }
                            }
                        }
                        // Re-fired for OK and Cancel alike, even when saving failed.
                        StandardizerFactoryPanel.this.firePropertyChange(PROPERTY_KEY_RESULT, event.getOldValue(), event.getNewValue());
                    }
                    if (StandardizerFactoryEditor.PROPERTY_KEY_DISPLAY_PANEL.equals(event.getPropertyName())) {
                        CardLayout cl = (CardLayout) getLayout();
                        // The instanceof check also filters out a null new value.
                        if (event.getNewValue() instanceof StandardizerActionFactory.StandardizerClassDescriptor) {
                            getStandardizerPanel().setValue((StandardizerActionFactory.StandardizerClassDescriptor) event.getNewValue());
                            cl.show(StandardizerFactoryPanel.this, STANDARDIZER_ACTION_PANEL);
                        }
                    }
                }
            });
        }
        return factoryPanel;
    }

    private Editor.StandardizerClassEditor getStandardizerPanel() {
        if (standardizerActionEditor == null) {
            standardizerActionEditor = new Editor.StandardizerClassEditor();
            standardizerActionEditor.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if ("result".equals(event.getPropertyName())) {
                        if ((Boolean) event.getNewValue()) {
                            // Added with override enabled, so an ID clash asks the user before
                            // replacing the existing entry.
                            getFactoryPanel().addStandardizer(standardizerActionEditor.getValue(), true);
                        }
                        CardLayout cl = (CardLayout) getLayout();
                        // Returns to the list for both OK and Cancel.
                        cl.show(StandardizerFactoryPanel.this, FACTORY_PANEL);
                    }
                }
            });
        }
        return standardizerActionEditor;
    }

    /**
     * Loads without override, so entries whose IDs are already listed are skipped.
     */
    public void loadConfiguration(InputStream stream) throws IOException {
        getFactoryPanel().load(stream);
    }

    public void saveConfiguration(OutputStream stream) throws IOException {
        getFactoryPanel().save(stream);
    }
}
