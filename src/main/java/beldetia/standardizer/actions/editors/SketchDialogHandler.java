/*
 * Shows a modal dialog holding a molecule sketch pane with Accept and Cancel buttons, returns
 * which choice closed it, and then exposes the sketch's molecule through getMolecule. Sketch panes
 * are pooled in a static queue shared by all instances. When the pool is empty, a placeholder
 * message is shown while a pane is built on a background thread, and that pane is swapped in on
 * the event thread. Callers invoke showSketchDialog first and then getMolecule.
 */
package beldetia.standardizer.actions.editors;

import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

class SketchDialogHandler {

	static enum Operation{
		Accept,
		Cancel
	}

	/**
	 * Pool shared across all handlers, bounded at 10 panes; emptiness checks and removal happen
	 * while synchronized on the queue itself.
	 */
	private static BlockingQueue<MSketchPane> sketchCache = new ArrayBlockingQueue<MSketchPane>(10);

	private JPanel mainPanel = null;

	/**
	 * Stays null while the dialog is open; set by a button action or by closing the window.
	 */
	private Operation result = null;

	private JDialog dialog = null;
	private JPanel controlPanel = null;
	private JButton acceptButton = null;
	private JButton cancelButton = null;


	private final Window parent;

	private MSketchPane currentSketch = null;
	private Molecule currentMolecule = null;

	public SketchDialogHandler(Window parent) {
		super();
		this.parent = parent;
	}


	private JPanel getMainPanel(){
		if(mainPanel==null){
			// One growing column; the sketch goes in growing row 1 and the buttons in row 3. The
			// fixed 550x550 size holds the layout while the placeholder is shown, and is cleared
			// once a real pane arrives.
			mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 2dlu, min, 4dlu"));
			CellConstraints cc = new CellConstraints();
			mainPanel.setPreferredSize(new Dimension(550, 550));

			mainPanel.add(getControlPanel(), cc.xy(1,3));
		}
		return mainPanel;
	}

	private JButton getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new JButton(userAction);
			acceptButton.setActionCommand(Operation.Accept.toString());
			acceptButton.setText("Accept");
			acceptButton.setMnemonic(KeyEvent.VK_A);
		}
		return acceptButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(userAction);
			cancelButton.setActionCommand(Operation.Cancel.toString());
			cancelButton.setText("Cancel");
			cancelButton.setMnemonic(KeyEvent.VK_C);
		}
		return cancelButton;
	}

	private JPanel getControlPanel() {
		if (controlPanel == null) {
			// The growing outer columns center the two buttons placed in columns 2 and 4.
			controlPanel = new JPanel(new FormLayout(
					"fill:default:grow, default, 2dlu, default, fill:default:grow",
					"default, 4dlu, default"));
			CellConstraints cc = new CellConstraints();
			controlPanel.add(getAcceptButton(), cc.xy(2, 3));
			controlPanel.add(getCancelButton(), cc.xy(4, 3));
		}
		return controlPanel;
	}

	private final Action userAction = new AbstractAction() {

		private static final long serialVersionUID = -5999285665661298175L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command is the enum constant's name, so "Accept" maps back to
			// Operation.Accept. Disposing the dialog releases the blocked setVisible call in
			// showSketchDialog.
			result = Operation.valueOf(e.getActionCommand());
			dialog.dispose();
			dialog = null;
		}
	};

	public Operation showSketchDialog(String title, final Molecule molecule){

		try{
			dialog = new JDialog(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
			// Window closing goes through the listener, so a title-bar close counts as Cancel
			// unless a button already set the result.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					if(result==null){
						result=Operation.Cancel;
					}
					dialog.dispose();
				}
			});
			dialog.setContentPane(getMainPanel());

			//install molsketch pane. getting it from cache when exists and create one in background when not
			synchronized (sketchCache){
				final CellConstraints cc = new CellConstraints();

				if(sketchCache.isEmpty()){

					final JTextPane message = new JTextPane();
					message.setContentType("text/html");
					message.setText("<html><body style=\"background-color:white;color:gray;\"><center><br><br><h1>Please Wait...</h1><h3>MarvinSketch is initializing</h3></center></body></html>");
					message.setEditable(false);
					mainPanel.add(message, cc.xy(1, 1));

					// Captured because userAction nulls the dialog field; the callback must test
					// the dialog it was created for.
					final JDialog shownDialog = dialog;
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(new Runnable() {
						@Override
						public void run() {
							// The pane is built off the event thread, and invokeLater moves all
							// Swing changes back onto it.
							final MSketchPane sketchPane = new MSketchPane();
							sketchPane.setMol(molecule);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// A disposed dialog is no longer displayable. offer discards
									// the pane if the pool is already full.
									if(!shownDialog.isDisplayable()){
										//the dialog was closed before the pane was ready: keep it for the next one
										mainPanel.remove(message);
										sketchCache.offer(sketchPane);
										return;
									}
									mainPanel.setPreferredSize(null);
									mainPanel.remove(message);
									mainPanel.add(sketchPane, cc.xy(1, 1));
									currentSketch = sketchPane;
									mainPanel.validate();
									dialog.pack();
									dialog.setLocationRelativeTo(parent);
								}
							});
						}
					});
					// shutdown lets the single queued task finish, after which the worker thread
					// ends.
					executor.shutdown();
				}
				else{
					// Cannot fail, because the pool was checked non-empty under the same lock.
					MSketchPane sketchPane = sketchCache.remove();
					sketchPane.setMol(molecule);
					mainPanel.add(sketchPane, cc.xy(1, 1));
					currentSketch = sketchPane;
				}
			}

			dialog.pack();
			dialog.setLocationRelativeTo(parent);

			// Reset so the close listener's null check applies to this showing only.
			result = null;
			dialog.setVisible(true);
			// Reaching here means the modal dialog has been disposed.
			if(currentSketch==null){
				//closed before the sketch pane was installed: nothing was drawn
				result = Operation.Cancel;
			}
			else{
				currentMolecule = currentSketch.getMol();
			}

		}
		finally{
			// Runs even on exceptions, returning the pane to the pool; the contains check keeps
			// one pane from being pooled twice.
			if(currentSketch!=null){
				mainPanel.remove(currentSketch);
				if(!sketchCache.contains(currentSketch)){
					sketchCache.add(currentSketch);
				}
				currentSketch = null;
			}
		}

		return result;

	}

	/**
	 * Updated after both Accept and Cancel whenever a pane was installed, so callers must check
	 * the returned Operation.
	 */
	public Molecule getMolecule(){
		return currentMolecule;
	}
	

}
