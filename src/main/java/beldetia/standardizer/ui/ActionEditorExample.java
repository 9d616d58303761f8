/*
 * Builds a standardizer action from the first argument, or "aromatize" if none is given, and shows
 * an editor for it in a Swing frame. If no specific editor is found, the default editor is used.
 * The close listener prints the same action instance that the editor was given.
 */
package beldetia.standardizer.ui;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.editors.ActionEditor;
import beldetia.standardizer.actions.editors.StandardizerActionEditorInstanceProvider;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Opens the editor of the action given by its action string (e.g. "aromatize" or
 * "clean2d:type=full") in a window, and prints the action when the window closes.
 */
class ActionEditorExample {

    public static void main(String[] args) {
        // Only the first parsed action is edited; any further actions in the string are ignored.
        final StandardizerAction action = new StandardizerActionStringReader(args.length > 0 ? args[0] : "aromatize")
                .getConfiguration().getActions().get(0);
        ActionEditor<StandardizerAction> editor = StandardizerActionEditorInstanceProvider.getEditor(action);
        if (editor == null) {
            editor = StandardizerActionEditorInstanceProvider.getDefaultEditor();
        }
        JFrame frame = new JFrame("Editor of " + action.getDescriptor().getName());
        // Disposing on close is what makes windowClosed fire. Merely hiding the window would never
        // print the action.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        frame.add(editor.getEditorComponent(action), BorderLayout.CENTER);
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                // The action is final so that this anonymous listener can capture it.
                System.out.println(action);
            }
        });
        // Packing sizes the frame to the editor component's preferred size before it is shown.
        frame.pack();
        frame.setVisible(true);
    }
}
