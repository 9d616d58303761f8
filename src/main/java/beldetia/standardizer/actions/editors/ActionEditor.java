/*
 * Supplies a Swing component that edits a given standardizer action of type T.
 */
package beldetia.standardizer.actions.editors;

import beldetia.standardizer.StandardizerAction;

import javax.swing.JComponent;

public interface ActionEditor<T extends StandardizerAction> {

    JComponent getEditorComponent(T value);

}
