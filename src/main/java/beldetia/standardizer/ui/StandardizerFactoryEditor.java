/*
 * A Swing panel that keeps a list of standardizer class descriptors, loads and saves that list as
 * XML, and reports the user's choices through property change events. The constructor builds the
 * list and the button bar, then loads the user's dotfile if it exists. Import clears the list and
 * reads a chosen file, and Export writes the list to a chosen file. OK and Cancel fire "result",
 * and the list's add button fires "panelChange" with a fresh descriptor, which this panel
 * re-fires. Each descriptor is added only if its class can be found in its jar, and names that
 * fail are shown together in one error dialog.
 */
package beldetia.standardizer.ui;

import beldetia.marvin.uif.util.FormFactory;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.factory.XMLReader;
import beldetia.standardizer.factory.XMLWriter;
import beldetia.util.DotfileUtil;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

class StandardizerFactoryEditor extends JPanel {

    /**
     * Property name re-fired from the list panel when its add button asks for a descriptor to be
     * edited; the new value is a freshly created, empty descriptor.
     */
    public static final String PROPERTY_KEY_DISPLAY_PANEL = "panelChange";
    /**
     * Fired by OK with new value true and by Cancel with new value false; listeners read the new
     * value as a Boolean.
     */
    public static final String PROPERTY_KEY_RESULT = "result";

    /**
     * Created lazily by getStandardizerActionListPanel, so code reaches it through that getter
     * rather than the field.
     */
    private ListPanel<StandardizerActionFactory.StandardizerClassDescriptor> standardizerListPanel;

    /**
     * One chooser is shared by Import and Export, so each action resets the dialog title before
     * showing it.
     */
    private JFileChooser xmlChooser;

    private JPanel buttonBar;

    private Action cancelAction;
    private Action okAction;
    private Action exportAction;
    private Action importAction;

    /**
     * Components are added before loading so that loaded descriptors go into the list that is
     * already displayed. If the dotfile is missing, or opening it throws IOException, the list
     * simply starts empty.
     */
    protected StandardizerFactoryEditor() {
        setLayout(new BorderLayout());
        add(getStandardizerActionListPanel(), BorderLayout.CENTER);
        add(getButtonBar(), BorderLayout.SOUTH);
        File config = DotfileUtil.getDotFile("userdefinedstandardizers.xml");
        try {
            if (config.exists()) {
                load(DotfileUtil.open("userdefinedstandardizers.xml"));
            }
        } catch (IOException ex) {

        }
    }

    private JPanel getButtonBar() {
        if (buttonBar == null) {
            buttonBar = new JPanel();
            CellConstraints cc = new CellConstraints();
            buttonBar.setBorder(Borders.BUTTON_BAR_PAD);
            // Column 1 is glue that pushes the buttons to the right; columns 2, 4, 6 and 8 hold
            // the buttons and columns 3, 5 and 7 are gaps, which matches the cc.xy indexes below.
            buttonBar.setLayout(new FormLayout(new ColumnSpec[]{
                        FormFactory.GLUE_COLSPEC,
                        FormFactory.BUTTON_COLSPEC,
                        FormFactory.RELATED_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC,
                        FormFactory.RELATED_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC,
                        FormFactory.RELATED_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC},
                    RowSpec.decodeSpecs("pref")));
            buttonBar.add(new JButton(getImportAction()), cc.xy(2, 1));
            buttonBar.add(new JButton(getExportAction()), cc.xy(4, 1));
            buttonBar.add(new JButton(getOkAction()), cc.xy(6, 1));
            buttonBar.add(new JButton(getCancelAction()), cc.xy(8, 1));
        }
        return buttonBar;
    }

    private Action getCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction("Cancel") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Old and new values differ (true to false), so the change event is always
                    // delivered; false tells StandardizerFactoryPanel not to save.
                    StandardizerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, true, false);
                }
            };
        }
        return cancelAction;
    }

    private Action getOkAction() {
        if (okAction == null) {
            okAction = new AbstractAction("OK") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // New value true makes StandardizerFactoryPanel write the list to the dotfile
                    // before re-firing the result.
                    StandardizerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, false, true);
                }
            };
        }
        return okAction;
    }

    private Action getImportAction() {
        if (importAction == null) {
            importAction = new AbstractAction("Import") {

                @Override
                public void actionPerformed(ActionEvent event) {
                    getXMLChooser().setDialogTitle("Import configuration");
                    if (getXMLChooser().showOpenDialog(StandardizerFactoryEditor.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            // The list is cleared only after the file has opened, so a file that
                            // cannot be opened leaves the current list untouched.
                            InputStream stream = new FileInputStream(getXMLChooser().getSelectedFile());
                            clearItems();
                            // Loads without override, so after the clear, a later entry in the
                            // file whose ID repeats an earlier one is skipped without a prompt.
                            load(stream);
                        } catch (FileNotFoundException ex) {
                            JOptionPane.showMessageDialog(StandardizerFactoryEditor.this,
                                    "File can not be opened",
                                    "IO Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            importAction.putValue(Action.SHORT_DESCRIPTION, "Imports the external configuration from the selected location.");
        }
        return importAction;
    }

    private Action getExportAction() {
        if (exportAction == null) {
            exportAction = new AbstractAction("Export") {

                @Override
                public void actionPerformed(ActionEvent event) {
                    getXMLChooser().setDialogTitle("Export configuration");
                    if (getXMLChooser().showSaveDialog(StandardizerFactoryEditor.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            File file = getXMLChooser().getSelectedFile();
                            // Appends the extension when it is missing: "config" becomes
                            // "config.xml". The check is case-sensitive, so "a.XML" becomes
                            // "a.XML.xml".
                            if (!file.getAbsolutePath().endsWith(".xml")) {
                                file = new File(file.getAbsolutePath() + ".xml");
                            }
                            if (!file.exists()) {
                                // An IOException from creating the file reaches the second
                                // handler. FileNotFoundException is a subclass of IOException, so
                                // its handler has to come first.
                                file.createNewFile();
                            }
                            save(new FileOutputStream(file));
                        } catch (FileNotFoundException ex) {
                            JOptionPane.showMessageDialog(StandardizerFactoryEditor.this,
                                    "File does not exist.",
                                    "IO Error",
                                    JOptionPane.ERROR_MESSAGE);
                        } catch (IOException ex) {
                            JOptionPane.showMessageDialog(StandardizerFactoryEditor.this,
                                    "File can not be saved.",
                                    "IO Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            exportAction.putValue(Action.SHORT_DESCRIPTION, "Exports the external configuration to the selected location.");
        }
        return exportAction;
    }

    /**
     * Default load never overrides: a descriptor whose ID already exists is kept as it is, and the
     * new one is dropped without a prompt.
     */
    protected void load(InputStream stream) {
        load(stream, false);
    }

    /**
     * Every descriptor the reader returns goes through addStandardizer, and a non-null return is
     * the name of a class that could not be resolved. For example, two unresolvable entries "a.B"
     * and "c.D" produce a single dialog listing both names, shown after all descriptors have been
     * processed.
     */
    protected void load(InputStream stream, boolean canOverride) {
        XMLReader reader = new XMLReader();
        List<StandardizerActionFactory.StandardizerClassDescriptor> standardizerActions = new ArrayList<StandardizerActionFactory.StandardizerClassDescriptor>();
        Properties properties = new Properties();
        reader.read(stream, standardizerActions, properties);
        List<String> invalidClasses = new ArrayList<String>();
        for (StandardizerActionFactory.StandardizerClassDescriptor standardizerAction : standardizerActions) {
            String invalidClass = addStandardizer(standardizerAction, canOverride);
            if (invalidClass != null) {
                invalidClasses.add(invalidClass);
            }
        }
        if (!invalidClasses.isEmpty()) {
            StringBuilder builder = new StringBuilder("<html>The following classes can not be loaded:<ul>");
            for (String className : invalidClasses) {
                builder.append("<li>").append(className).append("</li>");
            }
            builder.append("</ul></html>");
            JOptionPane.showMessageDialog(this, builder.toString(), "Class load error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void clearItems() {
        getStandardizerActionListPanel().clearItems();
    }

    /**
     * The writer receives a copy of the values, which are in ID order because updateModel sorts
     * the list in place.
     */
    protected void save(OutputStream out) {
        XMLWriter writer = new XMLWriter();
        writer.write(getStandardizerActionListPanel().getValues(), out);
    }

    private ListPanel<StandardizerActionFactory.StandardizerClassDescriptor> getStandardizerActionListPanel() {
        if (standardizerListPanel == null) {
            standardizerListPanel = new ListPanel.Standardizer();
            // Re-fires the list panel's "panelChange" events from this editor, so outside code
            // only needs to listen to the editor.
            standardizerListPanel.addPropertyChangeListener(PROPERTY_KEY_DISPLAY_PANEL, new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    StandardizerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_DISPLAY_PANEL, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return standardizerListPanel;
    }

    private JFileChooser getXMLChooser() {
        if (xmlChooser == null) {
            xmlChooser = new JFileChooser();
            // Directories are accepted so the user can navigate. Files match only by a
            // case-sensitive ".xml" suffix.
            xmlChooser.setFileFilter(new FileFilter() {

                @Override
                public String getDescription() {
                    return "Factory configuration files (*.xml)";
                }

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String filename = f.getName();
                    return filename.endsWith(".xml");
                }
            });
        }
        return xmlChooser;
    }

    /**
     * Returns null when the descriptor was added, replaced or skipped as a duplicate, and returns
     * the class name when that class cannot be loaded from its jar.
     */
    protected String addStandardizer(StandardizerActionFactory.StandardizerClassDescriptor value, boolean canOverride) {
        return getStandardizerActionListPanel().add(value, canOverride);
    }

    /**
     * The values list holds the state, and the JList model is rebuilt from it after every change,
     * so any edit must go through a method that calls updateModel.
     */
    private static abstract class ListPanel<T extends StandardizerActionFactory.StandardizerClassDescriptor> extends JPanel {

        private final List<T> values = new ArrayList<T>();
        private JButton addButton;
        private JButton removeButton;
        private JPanel buttonPanel;
        private JList listView;
        /**
         * Static images are read once for all panels. An IOException while reading leaves them
         * null.
         */
        private static Image addImage;
        private static Image removeImage;

        static {
            try {
                addImage = ImageIO.read(ListPanel.class.getResourceAsStream("/com/beldetia/icons/common/add16.png"));
                removeImage = ImageIO.read(ListPanel.class.getResourceAsStream("/com/beldetia/icons/common/remove16.png"));
            } catch (IOException ex) {
            }
        }

        /**
         * Calling updateModel here gives the list an empty model from the start.
         */
        protected ListPanel() {
            setLayout(new BorderLayout());
            add(new JScrollPane(getListView(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
            add(getButtonPanel(), BorderLayout.EAST);
            updateModel();
        }

        /**
         * Sorts values in place by the natural order of getID(), then replaces the whole list
         * model. Because the model is replaced, the current selection is dropped after every
         * change.
         */
        private void updateModel() {
            DefaultListModel model = new DefaultListModel();
            Collections.sort(values, new Comparator<T>() {

                @Override
                public int compare(T o1, T o2) {
                    return o1.getID().compareTo(o2.getID());
                }
            });

            for (T value : values) {
                model.addElement(value);
            }
            getListView().setModel(model);
            getListView().repaint();
        }

        private JList getListView() {
            if (listView == null) {
                listView = new JList();
                listView.setCellRenderer(new ClassCellRenderer());
                listView.addListSelectionListener(new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // The remove button is enabled only while an item is selected;
                        // getRemoveButton creates it disabled.
                        getRemoveButton().setEnabled(listView.getSelectedValue() != null);
                    }
                });
            }
            return listView;
        }

        private JPanel getButtonPanel() {
            if (buttonPanel == null) {
                buttonPanel = new JPanel();
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
                buttonPanel.add(getAddButton());
                buttonPanel.add(Box.createVerticalStrut(4));
                buttonPanel.add(getRemoveButton());
            }
            return buttonPanel;
        }

        private JButton getAddButton() {
            if (addButton == null) {
                addButton = new JButton(new ImageIcon(addImage));
                // Uses the preferred height for both sides, which makes the icon button square.
                addButton.setPreferredSize(new Dimension((int) addButton.getPreferredSize().getHeight(), (int) addButton.getPreferredSize().getHeight()));
                addButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // Fires on ListPanel itself with old value null, so the event is delivered
                        // every time; the editor forwards the new descriptor so it can be opened
                        // for editing.
                        firePropertyChange(PROPERTY_KEY_DISPLAY_PANEL, null, createNew());
                    }
                });


            }
            return addButton;
        }

        private JButton getRemoveButton() {
            if (removeButton == null) {
                removeButton = new JButton(new ImageIcon(removeImage));
                removeButton.setPreferredSize(new Dimension((int) removeButton.getPreferredSize().getHeight(), (int) removeButton.getPreferredSize().getHeight()));
                removeButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // Removes each selected entry in turn, and every removal rebuilds the
                        // model.
                        if (getListView().getSelectedValues() != null) {
                            for (Object entry : getListView().getSelectedValues()) {
                                remove((T) entry);
                            }
                        } else {
                            remove((T) getListView().getSelectedValue());
                        }

                    }
                });
                removeButton.setEnabled(false);
            }
            return removeButton;
        }

        /**
         * List.remove drops the first element equal to the value according to equals.
         */
        private void remove(T value) {
            values.remove(value);
            updateModel();
        }

        public void clearItems() {
            values.clear();
            updateModel();
        }

        /**
         * The class check runs first, and an unresolvable class is reported by its name with
         * nothing added. Otherwise the first element with the same ID is looked up. With no match,
         * the value is appended. With a match and canOverride false, the old entry stays silently.
         * With canOverride true, the user is asked, and Yes replaces the old entry.
         */
        private String add(T value, boolean canOverride) {
            if (!exists(value)) {
                return value.getClassName();
            }
            T equal = null;
            for (T element : values) {
                if (element.getID().equals(value.getID())) {
                    equal = element;
                    break;
                }
            }
            if (equal != null) {
                if (canOverride) {
                    int result = JOptionPane.showConfirmDialog(this, "Descriptor with the provided ID alredy exists! Do you want to override?", "Descriptor already exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        values.remove(equal);
                        values.add(value);
                    }
                }
            } else {
                values.add(value);
            }
            updateModel();
            return null;
        }

        /**
         * Returns a copy so callers cannot change the panel's list.
         */
        protected List<T> getValues() {
            return new ArrayList<T>(values);
        }

        protected abstract T createNew();

        /**
         * The jar string is tried as a URL first (for example "file:/x/y.jar"); if it is
         * malformed, it is treated as a file path ("lib/y.jar" becomes a file URL). The loader's
         * parent is this class's loader, so classes the application can already see also resolve.
         * forName with false locates the class without initializing it. The loader is closed in
         * finally on both outcomes, and any exception, such as ClassNotFoundException, makes the
         * result false.
         */
        protected boolean exists(T value) {
            URL url = null;
            try {
                try {
                    url = new URL(value.getJar());
                } catch (MalformedURLException ex) {
                    url = new File(value.getJar()).toURI().toURL();
                }
                ClassLoader loader = getClass().getClassLoader();
                loader = new URLClassLoader(new URL[]{url}, loader);
                try {
                    Class.forName(value.getClassName(), false, loader);
                } finally {
                    ((URLClassLoader) loader).close();
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * The only concrete list, whose add button starts from an empty
         * StandardizerClassDescriptor.
         */
        protected static class Standardizer extends ListPanel<StandardizerActionFactory.StandardizerClassDescriptor> {

            @Override
            protected StandardizerActionFactory.StandardizerClassDescriptor createNew() {
                return new StandardizerActionFactory.StandardizerClassDescriptor();
            }
        }
    }
}
