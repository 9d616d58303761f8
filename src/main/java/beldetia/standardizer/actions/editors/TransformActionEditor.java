/*
 * Builds a Swing editor for a TransformAction with two tabs: one paints the action's reaction
 * transform and lets a double-click replace it through a sketch dialog, the other holds four check
 * boxes bound to the action's search-option string. getEditorComponent binds an action, loads its
 * options into the boxes and returns a panel whose parts are each built on first use and then
 * reused for later actions. All four boxes share one Action that writes the options back, and the
 * updatingOptions flag makes that write return at once while updateOptions is setting the boxes.
 */
package beldetia.standardizer.actions.editors;

import beldetia.sss.search.MolSearchOptions;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.struc.RxnMolecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TransformActionEditor implements ActionEditor<TransformAction> {
    /**
     * True only while updateOptions runs, so that saveSearchOptions does nothing during that time.
     */
    private boolean updatingOptions = false;
    private JLabel moleculeViewLabel = null;
    private SketchDialogHandler sketchDialogHandler = null;
    private JTabbedPane tabbedPane = null;
    private JPanel structurePanel = null;
    private JPanel optionsPanel = null;
    private JCheckBox exactMatchQueryAtomCheck = null;
    private JCheckBox exactMatchQueryBondCheck = null;
    private JCheckBox exactMatchFragmentCheck = null;
    private JCheckBox exactMatchUndefinedRAtomsCheck = null;
    private JPanel editor = null;
    private TransformAction transformAction = null;
    /**
     * Shared by all four check boxes, so toggling any one box rebuilds the whole option string
     * from every box.
     */
    private final Action checkAction = new AbstractAction() {
        private static final long serialVersionUID = 1071493270590302936L;

        public void actionPerformed(final ActionEvent e) {
            saveSearchOptions();
        }
    };
    private MouseListener clickListener = new MouseAdapter() {
        @Override
        public void mouseClicked(final MouseEvent e) {
            // Reacts only to a left-button double-click on an editable action. The hint label is
            // shown under the same editable condition.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && transformAction.isEditable()) {
                // On Accept the sketched molecule is turned into a reaction and stored; any other
                // result leaves the transform unchanged. The repaint is needed because the drawing
                // reads the transform only when it paints.
                if (SketchDialogHandler.Operation.Accept == getSketchDialogHandler().showSketchDialog("Edit Transform", transformAction.getTransform())) {
                    transformAction.setTransform(RxnMolecule.getReaction(getSketchDialogHandler().getMolecule()));
                    getStructurePanel().repaint();
                }
            }
        }
    };

    public JComponent getEditorComponent(final TransformAction value) {
        // Must be assigned before updateOptions, which reads its search options. Painting and
        // clicks also read this field, so it must be set first.
        this.transformAction = value;
        updateOptions();
        // The editing hint is shown only when a double-click could actually edit.
        getMoleculeViewLabel().setVisible(value.isEditable());
        return getEditor();
    }

    public JPanel getEditor() {
        if (editor == null) {
            editor = new JPanel(new BorderLayout());
            editor.add(getTabbedPane(), BorderLayout.CENTER);
        }
        return editor;
    }

    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            tabbedPane.add("Scheme", getStructurePanel());
            tabbedPane.add("Options", getOptionsPanel());
        }
        return tabbedPane;
    }

    private JPanel getStructurePanel() {
        if (structurePanel == null) {
            structurePanel = new JPanel();
            // One growing column between 4dlu margins; row 2 grows to hold the drawing, and row 4
            // holds the hint label.
            structurePanel.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, fill:pref:grow, 2dlu, min, 4dlu"));
            final CellConstraints cc = new CellConstraints();
            structurePanel.add(new JComponent() {
                private static final long serialVersionUID = 784972754406245898L;
                MoleculeCellRenderer renderer = new MoleculeCellRenderer();

                @Override
                protected void paintComponent(final Graphics g) {
                    // Reads the current transform on every paint, so a newly bound action shows
                    // after a repaint without the component being rebuilt.
                    renderer.render(g, transformAction.getTransform(), getVisibleRect(), Color.WHITE);
                }
            }, cc.xy(2, 2));
            structurePanel.add(getMoleculeViewLabel(), cc.xy(2, 4, CellConstraints.CENTER, CellConstraints.CENTER));
            // The label gets the same listener separately, because a component with its own mouse
            // listener keeps its clicks from reaching the panel.
            structurePanel.addMouseListener(clickListener);
        }
        return structurePanel;
    }

    private JPanel getOptionsPanel() {
        if (optionsPanel == null) {
            optionsPanel = new JPanel();
            // Rows 2, 4, 6 and 8 hold the four boxes, with 2dlu gaps between them.
            optionsPanel.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            final CellConstraints cc = new CellConstraints();

            optionsPanel.add(getExactMatchQueryAtomCheck(), cc.xy(2, 2));
            optionsPanel.add(getExactMatchQueryBondCheck(), cc.xy(2, 4));
            optionsPanel.add(getExactMatchUndefinedRAtomsCheck(), cc.xy(2, 6));
            optionsPanel.add(getExactMatchFragmentCheck(), cc.xy(2, 8));
        }
        return optionsPanel;
    }

    private JCheckBox getExactMatchQueryAtomCheck() {
        if (exactMatchQueryAtomCheck == null) {
            exactMatchQueryAtomCheck = new JCheckBox(checkAction);
            exactMatchQueryAtomCheck.setText("Exact Match Query Atom");
        }
        return exactMatchQueryAtomCheck;
    }

    private JCheckBox getExactMatchQueryBondCheck() {
        if (exactMatchQueryBondCheck == null) {
            exactMatchQueryBondCheck = new JCheckBox(checkAction);
            exactMatchQueryBondCheck.setText("Exact Match Query Bond");
        }
        return exactMatchQueryBondCheck;
    }

    private JCheckBox getExactMatchFragmentCheck() {
        if (exactMatchFragmentCheck == null) {
            exactMatchFragmentCheck = new JCheckBox(checkAction);
            exactMatchFragmentCheck.setText("Exact Match Fragment");
        }
        return exactMatchFragmentCheck;
    }

    private JCheckBox getExactMatchUndefinedRAtomsCheck() {
        if (exactMatchUndefinedRAtomsCheck == null) {
            exactMatchUndefinedRAtomsCheck = new JCheckBox(checkAction);
            exactMatchUndefinedRAtomsCheck.setText("Exact Match Undefined R-atoms");
        }
        return exactMatchUndefinedRAtomsCheck;
    }

    protected void saveSearchOptions() {
        if (updatingOptions) {
            return;
        }
        // A checked fragment box selects FULL_FRAGMENT; unchecked selects SUBSTRUCTURE.
        final MolSearchOptions options = new MolSearchOptions(getExactMatchFragmentCheck().isSelected() ? MolSearchOptions.FULL_FRAGMENT : MolSearchOptions.SUBSTRUCTURE);
        options.setExactBondMatching(getExactMatchQueryBondCheck().isSelected());
        options.setExactQueryAtomMatching(getExactMatchQueryAtomCheck().isSelected());
        // A checked R-atom box selects UNDEF_R_MATCHING_UNDEF_R; unchecked selects
        // UNDEF_R_MATCHING_GROUP. The result is stored only as the options' string form.
        options.setUndefinedRAtom(getExactMatchUndefinedRAtomsCheck().isSelected() ? MolSearchOptions.UNDEF_R_MATCHING_UNDEF_R : MolSearchOptions.UNDEF_R_MATCHING_GROUP);
        transformAction.setSearchOptions(options.toString());

        // Reloads the boxes from the stored string, so they show what the action actually kept
        // after the round trip.
        updateOptions();
    }

    protected void updateOptions() {
        updatingOptions = true;
        // Starts from a SUBSTRUCTURE options object, then applies the action's stored string on
        // top of it.
        final MolSearchOptions options = new MolSearchOptions(MolSearchOptions.SUBSTRUCTURE);
        options.setOptions(transformAction.getSearchOptions());
        getExactMatchQueryBondCheck().setSelected(options.isExactBondMatching());
        getExactMatchQueryAtomCheck().setSelected(options.isExactQueryAtomMatching());
        // Only FULL_FRAGMENT ticks this box. For any other search type the box is unchecked, so
        // the next save writes SUBSTRUCTURE.
        getExactMatchFragmentCheck().setSelected(options.getSearchType() == MolSearchOptions.FULL_FRAGMENT);
        getExactMatchUndefinedRAtomsCheck().setSelected(options.getUndefinedRAtom() == MolSearchOptions.UNDEF_R_MATCHING_UNDEF_R);
        updatingOptions = false;
    }


    private JLabel getMoleculeViewLabel() {
        if (moleculeViewLabel == null) {
            moleculeViewLabel = new JLabel("(Double-click to edit structure)");
            moleculeViewLabel.addMouseListener(clickListener);
        }
        return moleculeViewLabel;
    }


    private SketchDialogHandler getSketchDialogHandler() {
        if (sketchDialogHandler == null) {
            // Created once with a null argument and reused for every later edit.
            sketchDialogHandler = new SketchDialogHandler(null);
        }
        return sketchDialogHandler;
    }
}
