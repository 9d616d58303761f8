package beldetia.standardizer.ui;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;
import beldetia.standardizer.StandardizerActionInfo;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

abstract class Editor<T extends StandardizerClassDescriptor> extends JPanel {

	/**
	 * the descriptor of the plugin
	 */
	protected T value;

	private JPanel editorPanel;

	private JPanel buttonPanel;

	private JButton acceptButton;

	private JButton discardbutton;

	private JTextField idField;

	private JTextField jarField;

	private JButton fileButton;

	private JComboBox classField;

	private JFileChooser jarChooser;

	protected final CellConstraints cc = new CellConstraints();

	public static final String PROPERTY_KEY_RESULT = "result";

	protected static Image openImage;
	
	static {
		try {
			// If the icon cannot be read, openImage stays null.
			openImage = ImageIO.read(Editor.class
					.getResourceAsStream("/com/beldetia/icons/common/open16.png"));
		} catch (IOException e) {
		}
	}
	
	/*
	 *  Whether the ID was modified by the user.
	 *  If not, the ID is set automatically
	 *  when the class field is modified.
	 */
	boolean modifiedIDfield = false;

	private JLabel descriptionArea;

	protected ClassLoader loader;

	private JTextPane helpTextPane;

	private JLabel descriptionLabel;

	private JLabel helpTextLabel;

	private static final String DESCRIPTION_LABEL = "Description:";
	private static final String HELP_TEXT_LABEL = "Help text:";

	private final JScrollPane scrollPane;

	private Timer timer;

	protected Editor() {
		super(new BorderLayout());
			
		add(getEditorPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
		
		// Column 5 holds the file button; the ID and class fields span columns 3 to 5. Row 8 stays
		// empty as spacing.
		FormLayout layout = new FormLayout("min, 2dlu, fill:min:grow, 2dlu, pref",
				"2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, "
						+ "min, 2dlu, fill:min:grow, 2dlu");
		
		getEditorPanel().setLayout(layout);
		// getIDCaption is called from the superclass constructor, before subclass fields are set.
		// Implementations must not depend on instance state.
		getEditorPanel().add(new JLabel(getIDCaption() + " ID:"), cc.xy(1, 2));
		getEditorPanel().add(getIDField(), cc.xyw(3, 2, 3));
		getEditorPanel().add(new JLabel("Java Archive (JAR):"), cc.xy(1, 4));
		getEditorPanel().add(getJarField(), cc.xy(3, 4));
		getEditorPanel().add(getLoadFileButton(), cc.xy(5, 4));
		getEditorPanel().add(new JLabel("Class:"), cc.xy(1, 6));
		getEditorPanel().add(getClassField(), cc.xyw(3, 6, 3));
		
		getEditorPanel().add(getDescriptionLabel(), cc.xy(1, 10));
		getEditorPanel().add(getDescriptionArea(), cc.xyw(3, 10, 3));
		
		getEditorPanel().add(getHelpTextLabel(), cc.xy(1, 12));
		
		scrollPane = new JScrollPane(getHelpTextPane(), 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		getHelpTextPane().setBackground(getBackground());
		getEditorPanel().add(scrollPane, cc.xyw(3, 12, 3));
		
		// Accept stays disabled until validateContent finds the content valid.
		setValid(false);
		
		timer = new Timer(2000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing timers repeat by default, so the timer is stopped to make it fire once per
				// pause.
				timer.stop();
				getValue().setJar(jarField.getText());
				updateClassFields();
				validateContent();
			}
		});
	}

	protected JLabel getDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new JLabel();
		}
		return descriptionLabel;
	}

	protected JLabel getHelpTextLabel() {
		if (helpTextLabel == null) {
			helpTextLabel = new JLabel();
		}
		return helpTextLabel;
	}

	protected JLabel getDescriptionArea() {
		if (descriptionArea == null) {
			descriptionArea = new JLabel();
			descriptionArea.setFont(descriptionArea.getFont().deriveFont(Font.PLAIN));
		}
		return descriptionArea;
	}

	protected JTextPane getHelpTextPane() {
		if (helpTextPane == null) {
			helpTextPane = new JTextPane();
			helpTextPane.setContentType("text/html");
			helpTextPane.setEditable(false);
		}
		return helpTextPane;
	}

	protected JPanel getEditorPanel() {
		if (editorPanel == null) {
			editorPanel = new JPanel();
		}
		return editorPanel;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(getAcceptButton());
			buttonPanel.add(Box.createHorizontalStrut(5));
			buttonPanel.add(getDiscardButton());
			buttonPanel.add(Box.createHorizontalGlue());
		}
		return buttonPanel;
	}

	private JButton getDiscardButton() {
		if (discardbutton == null) {
			discardbutton = new JButton("Discard");
			discardbutton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					modifiedIDfield = false;
					// The old value is null, so the event always fires, even when the same result
					// repeats. The flag is reset so the next descriptor gets an automatic ID
					// again.
					firePropertyChange(PROPERTY_KEY_RESULT, null, false);
				}
			});
		}
		return discardbutton;
	}

	private JButton getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new JButton("Accept");
			acceptButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					modifiedIDfield = false;
					firePropertyChange(PROPERTY_KEY_RESULT, null, true);
				}
			});
		}
		return acceptButton;
	}
	
	protected JTextField getIDField() {
		if (idField == null) {
			idField = new JTextField() {
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					// The hint shows only while the field is empty and unfocused.
					if ((getText() == null || getText().trim().length() < 1) && !idField.hasFocus()) {
						Graphics2D g2 = (Graphics2D) g.create();
		                g2.setColor(Color.GRAY);
		                g2.setFont(getFont());
		                g2.drawString("<Enter " + getIDCaption() + " ID>", 
		                		10,
		                		g2.getFontMetrics().getHeight() + ((getHeight() - g2.getFontMetrics().getHeight()) / 2) - 3);
		                g2.dispose();
					}
				}
			};
			idField.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					// Repaints so the hint comes back when the field is left empty.
					idField.repaint();
				}
			});
			idField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					update();

				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}

				private void update() {
					// Only typing into the focused field counts as a user edit, so the automatic
					// setText from a class selection does not lock the ID. Clearing the field by
					// hand turns automatic naming back on.
					if (idField.hasFocus()) {
						if (idField.getText() != null
								&& idField.getText().trim().length() >= 1) {
							modifiedIDfield = true;
						} else {
							modifiedIDfield = false;
						}
					}
					// Listeners dereference getValue() without a null check, so setValue must be
					// called before any field is edited.
					getValue().setID(idField.getText());
					validateContent();
				}
			});
		}

		return idField;
	}
	
	protected JTextField getJarField() {
		if (jarField == null) {
			jarField = new JTextField();
			jarField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						timer.stop();
						getValue().setJar(jarField.getText());
						updateClassFields();
						validateContent();
					}
				}
			});
			jarField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					update();
				}
				
				// Debounces typing: each edit pushes the 2000 ms timer back, so the archive is
				// read only after typing pauses. Enter commits at once.
				private void update() {
					if (timer.isRunning()) {
						timer.restart();
					} else {
						timer.start();	
					}
				}
			});
		}
		return jarField;
	}
		
	private JButton getLoadFileButton() {
		if (fileButton == null) {
			fileButton = new JButton(new ImageIcon(openImage));
			fileButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					if (getJARChooser().showOpenDialog(getEditorPanel()) == JFileChooser.APPROVE_OPTION) {
						try {
							getJarField().setText(getJARChooser().getSelectedFile().toURI().toURL().toString());
							getValue().setJar(jarField.getText());
							updateClassFields();
							validateContent();
						} catch (MalformedURLException e) {
						}
					}
				}
			});
		}
		return fileButton;
	}

	private JFileChooser getJARChooser() {
		if (jarChooser == null) {
			jarChooser = new JFileChooser();
			jarChooser.setFileFilter(new FileFilter() {
				public String getDescription() {
					return "Java Archive Files (*.jar)";
				}

				public boolean accept(File f) {
					if (f.isDirectory()) {
						return true;
					}

					String filename = f.getName();
					return filename.endsWith(".jar");
				}
			});
		}
		return jarChooser;
	}
		
	protected JComboBox getClassField() {
		if (classField == null) {
			classField = new JComboBox();

			classField.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent event) {
					// Item events also fire on deselection and when the list is cleared, so the
					// selection may be null here.
					if (classField.getSelectedItem() != null) {
						getValue().setJar(getJarField().getText());
						getValue().setClassName((String) classField.getSelectedItem());
					
						// Derives the ID from the simple class name: "a.b.Foo" gives "Foo". A name
						// with no dot, or one ending in a dot, is used whole.
						if (!modifiedIDfield && classField.getSelectedItem() != null) {
							final String className = classField.getSelectedItem().toString(); 
							getIDField()
									.setText(
											className.contains(".") && !className.endsWith(".") ? 
											className
													.substring(className
															.lastIndexOf(".") + 1)
													: className);
						}
					}

					getDescriptionArea().setText(getDescription());
					getHelpTextPane().setText(getHelpText());
					
					// Labels, border and background are cleared when there is no text, so an empty
					// help pane blends into the panel.
					getDescriptionLabel().setText(getDescription().isEmpty() ? "" : 
						DESCRIPTION_LABEL);
					getHelpTextLabel().setText(getHelpText().isEmpty() ? "" : 
						HELP_TEXT_LABEL);
					
					scrollPane.setBorder(getHelpText().isEmpty() ? BorderFactory.createEmptyBorder() :
						BorderFactory.createLineBorder(Color.black));
					getHelpTextPane().setBackground(getHelpText().isEmpty() ? getBackground() :
						Color.white);
					
					// Scrolls new help text back to the top.
					getHelpTextPane().setCaretPosition(0);
		
					validateContent();
				}
			});
		}
		return classField;
	}

	protected String getID() {
		return getIDField().getText();
	}

	/**
	 * Fills in only the descriptor fields that are null, taking them from what the editor already
	 * shows. The fields themselves are not updated from the descriptor.
	 */
	protected void setValue(T value) {
		this.value = value;

		if (value.getID() == null && !getIDField().getText().isEmpty()) {
			value.setID(getIDField().getText());
		}
		
		if (value.getJar() == null && !getJarField().getText().isEmpty()) {
			value.setJar(getJarField().getText());
		}
		
		if (value.getClassName() == null && getClassField().getSelectedItem() != null) {
			value.setClassName((String) getClassField().getSelectedItem());
		}
	}

	protected T getValue() {
		return value;
	}

	protected void setValid(boolean valid) {
		getAcceptButton().setEnabled(valid);
	}

	protected List<Class<?>> getClassListFromJar(String jarURL) {
		List<Class<?>> result = null;
		JarInputStream jar = null;
		
		try {
			// Created before anything can throw, so callers get an empty or partial list on
			// failure rather than null.
			result = new ArrayList<Class<?>>();
			URL url = null;
			
			// Accepts either a URL string or a plain file path.
			try {
				url = new URL(jarURL);
			} catch (MalformedURLException ex) {
				url = new File(jarURL).toURI().toURL();
			}
			
			// The previous archive loader is closed before being replaced, so only one archive
			// stays open at a time.
			if (loader instanceof URLClassLoader) {
				((URLClassLoader) loader).close();
			}
			loader = getClass().getClassLoader();
			// The parent is this editor's own loader, so StandardizerAction from the archive
			// resolves to the same class and the isAssignableFrom check in updateClassFields can
			// match. getStandardizerActionInfo depends on this loader, so a class list must be
			// loaded first.
			loader = new URLClassLoader(new URL[] { url }, loader);
			
			jar = new JarInputStream(url.openStream());
			JarEntry element = null;

			while ((element = jar.getNextJarEntry()) != null) {
				if (element.getName().endsWith(".class")) {
					String classname = element.getName().replaceAll("/",
							"\\.");
					classname = classname.substring(0,
							classname.length() - 6);
					try {
						// Loads without initializing, so no static initializers in the archive run
						// just to build the list. A class whose dependencies cannot be linked is
						// skipped, so one such class does not end the listing.
						result.add(Class.forName(classname, false, loader));
					} catch (LinkageError e) {
					}
				}
			}
				
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} finally {
			if (jar != null)
				try {
					jar.close();
				} catch (IOException e) {
				}
		}
		
		return result;
	}
	
	protected abstract void validateContent();

	protected abstract void updateClassFields();

	protected abstract String getIDCaption();
	
	protected abstract String getDescription();

	protected abstract String getHelpText();

	static class StandardizerClassEditor extends Editor<StandardizerClassDescriptor> {

		public StandardizerClassEditor() {
			super();
			
			setValid(false);
		}

		@Override
		protected void updateClassFields() {
			getClassField().removeAllItems();
			
			if (getValue() != null && getValue().getJar() != null) {
				List<Class<?>> classes = getClassListFromJar(getValue().getJar());
				
				if (classes != null) {
					for (Class<?> classInstance : classes) {
						if (StandardizerAction.class.isAssignableFrom(classInstance)) {
							getClassField().addItem(classInstance.getCanonicalName());
						}
					}
				}
			}
		}

		@Override
		protected void validateContent() {
			// Valid only with a selected class name and a non-empty ID. An ID made only of blanks
			// still passes.
			boolean valid = getValue() != null && getValue().getClassName() != null
					&& !getValue().getClassName().isEmpty() && !getIDField().getText().isEmpty();

			setValid(valid);
		}

		@Override
		protected String getIDCaption() {
			return "Standardizer";
		}

		@Override
		protected String getDescription() {
			if (getClassField().getSelectedItem() != null) {
				StandardizerActionInfo info = getStandardizerActionInfo((String)getClassField().getSelectedItem());
				if (info!= null && info.description() != null) {
					return info.description();
				} else {
					return "";
				}
			} else {
				return "";
			}
		}

		@Override
		protected String getHelpText() {
			if (getClassField().getSelectedItem() != null) {
				StandardizerActionInfo info = getStandardizerActionInfo((String)getClassField().getSelectedItem());
				if (info!= null && info.description() != null) {
					return info.helpText();
				} else {
					return "";
				}
			} else {
				return "";
			}
		}

		private StandardizerActionInfo getStandardizerActionInfo(String className) {
			try {
				@SuppressWarnings("unchecked")
				Class<StandardizerAction> standardizerClass = (Class<StandardizerAction>) loader.loadClass(className);

				return standardizerClass.getAnnotation(StandardizerActionInfo.class);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		
	}
	
}
