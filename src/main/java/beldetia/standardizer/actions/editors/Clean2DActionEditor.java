/*
 * Builds the editor for a Clean2DAction: four radio buttons choose the clean type, and a side
 * panel, shown only for the template-based type, manages a list of template molecules.
 * getEditorComponent stores the action, syncs the radios and the panel's visibility, and reloads
 * the list from the action's templates; the panel itself is built once and reused. Adding a
 * template through the sketch dialog, editing one by double-click, removing selected ones or
 * importing a file all change the list model first and then call saveTemplates, which writes
 * cloned molecules back into the action. The radio handler writes the chosen type to the action
 * directly.
 */
package beldetia.standardizer.actions.editors;

import beldetia.formats.MolImporter;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Clean2DActionEditor implements ActionEditor<Clean2DAction> {

    private JButton addTemplateButton = null;
    private JButton removeTemplateButton = null;
    private JButton importTemplateButton = null;
    /**
     * Created on first use and shared by the add and edit paths; its getMolecule is read right
     * after an Accept to get the sketched result.
     */
    private SketchDialogHandler sketchDialogHandler = null;
    private JFileChooser fileChooser = null;

    /**
     * Opens the sketch dialog on an empty molecule. Only on Accept is the sketched molecule
     * appended, scrolled into view and the templates saved, so Cancel changes nothing.
     */
    private final Action addTemplateAction =
            new AbstractAction("", new ImageIcon(getClass().getResource("/beldetia/standardizer/actions/editors/images/add16.png"))) {

                private static final long serialVersionUID = 3334683589101360417L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Add new Clean Template", new Molecule()))) {
                        ((DefaultListModel) Clean2DActionEditor.this.getTemplateList().getModel()).addElement(
                                getSketchDialogHandler().getMolecule());
                        Clean2DActionEditor.this.getTemplateList().ensureIndexIsVisible(
                                Clean2DActionEditor.this.getTemplateList().getModel().getSize() - 1);
                        saveTemplates();
                    }
                }
            };

    /**
     * Removes each selected template with removeElement, which drops the first list entry equal to
     * that value. It then re-evaluates its own enabled state from the now-changed selection and
     * saves the remaining templates.
     */
    private Action removeTemplateAction =
            new AbstractAction("", new ImageIcon(getClass().getResource("/beldetia/standardizer/actions/editors/images/remove16.png"))) {

                private static final long serialVersionUID = -7691730729275539743L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    Object[] selectedValues = getTemplateList().getSelectedValues();
                    for (int i = 0; i < selectedValues.length; i++) {
                        ((DefaultListModel) getTemplateList().getModel()).removeElement(selectedValues[i]);
                    }
                    removeTemplateAction.setEnabled(!templateList.isSelectionEmpty());
                    saveTemplates();
                }
            };

    /**
     * Reads molecules from the chosen file until read returns null and appends each one to the
     * list. On an IOException the molecules read so far stay in the list, and the error is logged
     * and shown to the user.
     */
    private final Action importTemplateAction =
            new AbstractAction("", new ImageIcon(getClass().getResource("/beldetia/standardizer/actions/editors/images/open16.png"))) {

                private static final long serialVersionUID = 1183287970518202572L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (getFileChooser().showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        MolImporter importer = null;
                        InputStream stream = null;

                        try {
                            stream = new FileInputStream(getFileChooser().getSelectedFile());
                            importer = new MolImporter(stream);

                            Molecule molecule = null;
                            while ((molecule = importer.read()) != null) {
                                ((DefaultListModel) getTemplateList().getModel()).addElement(molecule);
                            }

                        } catch (IOException ex) {
                            Logger.getLogger(Clean2DActionEditor.class.getName()).log(Level.SEVERE, "Template import error", ex);
                            JOptionPane.showMessageDialog(null, "Failed to import templates.", "Import Error", JOptionPane.ERROR_MESSAGE);
                        } finally {
                            // Importer and stream are closed separately, and errors while closing
                            // are ignored, so a failed close neither hides the import result nor
                            // skips the save.
                            if (importer != null) {
                                try {
                                    importer.close();
                                } catch (IOException ex) {
                                    // do nothing
                                }
                            }
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ex) {
                                    // do nothing
                                }
                            }
                            // Saving in finally means a partial import is also written to the
                            // action, not only shown in the list.
                            saveTemplates();
                        }

                    }
                }
            };

    /**
     * The action being edited, replaced on every getEditorComponent call; saveTemplates and the
     * radio handler both write into it.
     */
    private Clean2DAction clean2DAction = null;
    private JPanel editor = null;
    private JRadioButton partialCleanRadio = null;
    private JRadioButton fullCleanRadio = null;
    private JRadioButton flatCleanRadio = null;
    private JRadioButton templateBasedCleanRadio = null;
    private JPanel templateEditorPanel = null;
    private JList templateList = null;

    /**
     * Maps the selected radio to a type; if none is selected, the type is left unchanged. The
     * template panel is then shown only for TEMPLATEBASED, so switching to another type hides the
     * templates but keeps them.
     */
    private Action clean2DTypeRadioAction = new AbstractAction() {

        private static final long serialVersionUID = -6893017603837845210L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (getPartialCleanRadio().isSelected()) {
                clean2DAction.setType(Clean2DAction.Type.PARTIAL);
            } else if (getFullCleanRadio().isSelected()) {
                clean2DAction.setType(Clean2DAction.Type.FULL);
            } else if (getFlatCleanRadio().isSelected()) {
                clean2DAction.setType(Clean2DAction.Type.REMOVEZCOORDINATE);
            } else if (getTemplateBasedCleanRadio().isSelected()) {
                clean2DAction.setType(Clean2DAction.Type.TEMPLATEBASED);
            }
            getTemplateEditorPanel().setVisible(Clean2DAction.Type.TEMPLATEBASED.equals(clean2DAction.getType()));
        }
    };

    @Override
    public JComponent getEditorComponent(Clean2DAction value) {
        clean2DAction = value;
        // setSelected fires no action event, so these lines only mirror the action's type into the
        // UI and never write it back.
        getPartialCleanRadio().setSelected(Clean2DAction.Type.PARTIAL.equals(clean2DAction.getType()));
        getFullCleanRadio().setSelected(Clean2DAction.Type.FULL.equals(clean2DAction.getType()));
        getFlatCleanRadio().setSelected(Clean2DAction.Type.REMOVEZCOORDINATE.equals(clean2DAction.getType()));
        getTemplateBasedCleanRadio().setSelected(Clean2DAction.Type.TEMPLATEBASED.equals(clean2DAction.getType()));
        // Visibility must be set here as well, because the radio handler runs only on user clicks.
        getTemplateEditorPanel().setVisible(Clean2DAction.Type.TEMPLATEBASED.equals(clean2DAction.getType()));
        ((DefaultListModel) getTemplateList().getModel()).clear();
        Molecule[] templates = clean2DAction.getTemplates();
        if (templates != null) {
            for (int i = 0; i < templates.length; i++) {
                ((DefaultListModel) getTemplateList().getModel()).addElement(templates[i]);
            }
        }
        return getEditor();
    }

    /**
     * Builds a new array from cloneMolecule of each list element and passes it to setTemplates.
     * For example, a list of two molecules gives a two-element array, and an empty list gives a
     * zero-length array rather than null.
     */
    private void saveTemplates() {
        ListModel model = getTemplateList().getModel();
        Molecule[] templates = new Molecule[model.getSize()];
        for (int i = 0; i < model.getSize(); i++) {
            templates[i] = ((Molecule) model.getElementAt(i)).cloneMolecule();
        }
        clean2DAction.setTemplates(templates);
    }


    private JPanel getEditor() {
        if (editor == null) {
            final CellConstraints cc = new CellConstraints();
            // Grouping happens only on the first build, after the first selection sync, and makes
            // the four radios mutually exclusive.
            final ButtonGroup radioButtonGroup = new ButtonGroup();

            radioButtonGroup.add(getPartialCleanRadio());
            radioButtonGroup.add(getFullCleanRadio());
            radioButtonGroup.add(getFlatCleanRadio());
            radioButtonGroup.add(getTemplateBasedCleanRadio());

            // Three columns: the radios sit in column 1, a 2dlu gap follows, and the template
            // panel spans all seven rows in the growing column 3.
            editor = new JPanel(new FormLayout("pref, 2dlu, fill:default:grow", "min, 2dlu, min, 2dlu, min, 2dlu, min"));
            editor.add(getPartialCleanRadio(), cc.xy(1, 1));
            editor.add(getFullCleanRadio(), cc.xy(1, 3));
            editor.add(getFlatCleanRadio(), cc.xy(1, 5));
            // Left-top alignment keeps the last radio pinned to the top of its row beside the
            // template panel.
            editor.add(getTemplateBasedCleanRadio(), cc.xy(1, 7, "left, top"));
            editor.add(getTemplateEditorPanel(), cc.xywh(3, 1, 1, 7));
        }
        return editor;

    }


    /**
     * Created lazily by FileChooserFactory and then reused, so later imports open where the
     * previous one left off.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = FileChooserFactory.createOpenFileChooser();
        }
        return fileChooser;
    }


    private JRadioButton getPartialCleanRadio() {
        if (partialCleanRadio == null) {
            partialCleanRadio = new JRadioButton(clean2DTypeRadioAction);
            partialCleanRadio.setText("Partial, preserve original atom coordinates wherever possible.");
        }
        return partialCleanRadio;
    }


    private JRadioButton getFullCleanRadio() {
        if (fullCleanRadio == null) {
            fullCleanRadio = new JRadioButton(clean2DTypeRadioAction);
            fullCleanRadio.setText("Full, calculate all atom coordinates.");
        }
        return fullCleanRadio;
    }


    private JRadioButton getFlatCleanRadio() {
        if (flatCleanRadio == null) {
            flatCleanRadio = new JRadioButton(clean2DTypeRadioAction);
            flatCleanRadio.setText("Flatten, set Z Coordinate to zero.");
        }
        return flatCleanRadio;
    }


    private JRadioButton getTemplateBasedCleanRadio() {
        if (templateBasedCleanRadio == null) {
            templateBasedCleanRadio = new JRadioButton(clean2DTypeRadioAction);
            templateBasedCleanRadio.setText("Template based");
        }
        return templateBasedCleanRadio;
    }


    private JPanel getTemplateEditorPanel() {
        if (templateEditorPanel == null) {
            // The list scrolls only vertically; the add, remove and import buttons stack to its
            // right with 5-pixel gaps.
            JScrollPane scrollPane = new JScrollPane(getTemplateList(),
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
            buttonPanel.add(getAddTemplateButton());
            buttonPanel.add(Box.createVerticalStrut(5));
            buttonPanel.add(getRemoveTemplateButton());
            buttonPanel.add(Box.createVerticalStrut(5));
            buttonPanel.add(getImportTemplateButton());

            templateEditorPanel = new JPanel(new BorderLayout());
            templateEditorPanel.add(scrollPane, BorderLayout.CENTER);
            templateEditorPanel.add(buttonPanel, BorderLayout.EAST);
            templateEditorPanel.setSize(0, 0);

        }
        return templateEditorPanel;
    }


    /**
     * Backed by a DefaultListModel, which every other method casts to; replacing the model would
     * break those casts.
     */
    private JList getTemplateList() {
        if (templateList == null) {
            templateList = new JList(new DefaultListModel());
            templateList.setCellRenderer(new MoleculeCellRenderer());

            templateList.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // A double-click edits the single selected template in the sketch dialog, and
                    // on Accept the entry is replaced at the same index and saved. Double-clicks
                    // with zero or several selected entries are ignored.
                    if (e.getClickCount() == 2
                        && templateList.getSelectedIndices().length == 1
                        && SketchDialogHandler.Operation.Accept.equals(getSketchDialogHandler().showSketchDialog("Edit Clean Template", (Molecule) templateList.getSelectedValue()))) {
                        ((DefaultListModel) getTemplateList().getModel()).set(templateList.getSelectedIndex(), getSketchDialogHandler().getMolecule());
                        saveTemplates();
                    }
                }
            });

            templateList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Waits until the selection settles, then enables Remove only while something
                    // is selected.
                    if (!e.getValueIsAdjusting()) {
                        removeTemplateAction.setEnabled(!templateList.isSelectionEmpty());
                    }
                }
            });
        }
        return templateList;
    }


    private SketchDialogHandler getSketchDialogHandler() {
        if (sketchDialogHandler == null) {
            sketchDialogHandler = new SketchDialogHandler(null);
        }
        return sketchDialogHandler;
    }


    private JButton getAddTemplateButton() {
        if (addTemplateButton == null) {
            addTemplateButton = new JButton(addTemplateAction);
            // A 22 by 22 preferred size keeps the icon-only buttons square and equal in size.
            addTemplateButton.setPreferredSize(new Dimension(22, 22));
        }
        return addTemplateButton;
    }


    private JButton getRemoveTemplateButton() {
        if (removeTemplateButton == null) {
            removeTemplateButton = new JButton(removeTemplateAction);
            // Remove starts disabled because the list starts with no selection; the selection
            // listener enables it later.
            removeTemplateAction.setEnabled(false);
            removeTemplateButton.setPreferredSize(new Dimension(22, 22));
        }
        return removeTemplateButton;
    }


    private JButton getImportTemplateButton() {
        if (importTemplateButton == null) {
            importTemplateButton = new JButton(importTemplateAction);
            importTemplateButton.setPreferredSize(new Dimension(22, 22));
        }
        return importTemplateButton;
    }

}
