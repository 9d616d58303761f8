/*
 * Opens a 400 by 250 frame that contains only a StandardizerFactoryPanel, so the editor can be
 * tried by hand.
 */
package beldetia.standardizer.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

class StandardizerFactoryEditorTest {

    public static void main(String[] args) {
        JFrame frame = new JFrame("Standardizer Factory test app");
        frame.setSize(new Dimension(400, 250));
        frame.setLayout(new BorderLayout());
        StandardizerFactoryPanel panel = new StandardizerFactoryPanel();
        frame.add(panel, BorderLayout.CENTER);
        frame.setVisible(true);
    }
}
