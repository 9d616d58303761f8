package beldetia.standardizer.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Standardizer;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.NeutralizeAction;
import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactoryEditorTest {

    @TempDir
    Path dir;
    private String home;

    /**
     * Points user.home at a temporary folder so the user-defined configuration dotfile is written
     * there; the real value is put back after each test.
     */
    @BeforeEach
    void ownSettingsFolder() {
        home = System.getProperty("user.home");
        System.setProperty("user.home", dir.resolve("home").toString());
    }

    @AfterEach
    void restoreSettingsFolder() {
        System.setProperty("user.home", home);
    }

    static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Arrow buttons of combo boxes are textless JButtons and would shift the indices used by
        // button().
        if (type.isInstance(root) && !(root instanceof BasicArrowButton)) {
            found.add(type.cast(root));
        }
        // Depth-first in component order, so indices follow the layout order of the tree.
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            found.addAll(find(child, type));
        }
        return found;
    }

    /** The index-th button of the text (of those without text: add, remove). */
    static JButton button(Component root, String text, int index) {
        // Throws if fewer than index+1 buttons carry that text.
        return find(root, JButton.class).stream().filter(b -> b.getText().equals(text)).toList().get(index);
    }

    /** A jar of one action class, ext.HelloAction, token "hello"; before it the given classes of package ext (Gone left out). */
    private Path helloJar(String... others) throws Exception {
        Path source = dir.resolve("src/ext/HelloAction.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, "package ext;\n"
                + "@beldetia.standardizer.StandardizerActionInfo(name = \"Hello\", actionStringToken = \"hello\")\n"
                + "public class HelloAction extends beldetia.standardizer.AbstractStandardizerAction {\n"
                + "    public HelloAction(java.util.Map<String, String> params) { super(params); }\n"
                + "    protected beldetia.standardizer.Changes standardize1(beldetia.struc.Molecule m) { return null; }\n"
                + "}\n");
        // Compiles against the same classes folder or jar the standardizer classes were loaded
        // from.
        String classPath = Path.of(AbstractStandardizerAction.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Path classes = dir.resolve("classes");
        List<String> arguments = new ArrayList<String>(List.of("-cp", classPath, "-d", classes.toString(), source.toString()));
        for (String other : others) {
            // The class name is taken as the third word, so each source must start "public class
            // NAME".
            Path file = dir.resolve("src/ext/" + other.split(" ")[2] + ".java"); // public class NAME ...
            Files.writeString(file, "package ext;\n" + other + "\n");
            arguments.add(file.toString());
        }
        // A result of 0 means javac succeeded; the nulls select the standard streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
        Path jar = dir.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String other : others) {
                String name = "ext/" + other.split(" ")[2] + ".class";
                // Gone is compiled but left out of the jar, so a class extending it cannot be
                // loaded from the jar.
                if (!name.equals("ext/Gone.class")) {
                    out.putNextEntry(new JarEntry(name));
                    Files.copy(classes.resolve(name), out);
                }
            }
            out.putNextEntry(new JarEntry("ext/HelloAction.class"));
            Files.copy(classes.resolve("ext/HelloAction.class"), out);
        }
        return jar;
    }

    /** A new descriptor in the editor with the jar typed in and Enter pressed; its fields: ID, jar. */
    static List<JTextField> enterJar(StandardizerFactoryPanel panel, Path jar) {
        // The first textless button adds a descriptor.
        button(panel, "", 0).doClick();
        List<JTextField> fields = find(panel, JTextField.class);
        fields.get(1).setText(jar.toString());
        // Enter is simulated by calling the listeners directly; fields.get(1) is the jar field.
        for (KeyListener listener : fields.get(1).getKeyListeners()) {
            listener.keyReleased(new KeyEvent(fields.get(1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
        return fields;
    }

    @Test
    void aUserDefinedActionSavedByTheEditorRunsFromItsToken() throws Exception {
        StandardizerFactoryPanel panel = new StandardizerFactoryPanel();
        List<JTextField> fields = enterJar(panel, helloJar());
        // The ID defaults to the simple name of the class found in the jar.
        assertEquals("HelloAction", fields.get(0).getText());
        button(panel, "Accept", 0).doClick();
        assertEquals(1, find(panel, JList.class).get(0).getModel().getSize());
        button(panel, "OK", 0).doClick();
        // OK writes the user-defined configuration to the dotfile in the redirected home folder.
        assertTrue(DotfileUtil.getDotFile(StandardizerActionFactory.USER_DEFINED_STANDARDIZERCONFIG_XML).isFile());

        // The token resolves to the user-defined action read from that dotfile.
        Standardizer standardizer = new Standardizer("hello");
        StandardizerAction hello = standardizer.getConfiguration().getActions().get(0);
        assertEquals("ext.HelloAction", hello.getClass().getName());
    }

    @Test
    void theBuildersListIsWrittenImportedEditedAndExported() throws Exception {
        StandardizerActionFactory.Builder builder = new StandardizerActionFactory.Builder();
        builder.add(new ByteArrayInputStream(("<configuration><standardizer-action-list>"
                + "<standardizer-action id=\"Arom\" class=\"beldetia.standardizer.actions.AromatizeAction\"/>"
                + "<standardizer-action id=\"Neutral\" class=\"beldetia.standardizer.actions.NeutralizeAction\"/>"
                + "</standardizer-action-list></configuration>").getBytes(StandardCharsets.UTF_8)));
        Properties names = new Properties();
        names.setProperty("Arom.name", "My aromatize");
        builder.add(names);
        builder.add(new StandardizerActionFactory.StandardizerClassDescriptor("Dearom",
                "beldetia.standardizer.actions.DearomatizeAction", null, null));
        StandardizerActionFactory factory = builder.build();
        assertEquals("My aromatize", factory.getStandardizerAction("Arom", Map.of()).getDescriptor().getName());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        factory.writeConfiguration(written);

        StandardizerFactoryPanel panel = new StandardizerFactoryPanel();
        panel.loadConfiguration(new ByteArrayInputStream(written.toByteArray()));
        JList<?> list = find(panel, JList.class).get(0);
        assertEquals(3, list.getModel().getSize());
        // Index 1 is Dearom; the second textless button removes the selected entry.
        list.setSelectedIndex(1); // the list is sorted by ID: Arom, Dearom, Neutral
        button(panel, "", 1).doClick();
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        panel.saveConfiguration(exported);

        // read back without a warning about the jar="" written for no jar
        List<String> warnings = new ArrayList<String>();
        // Records below WARNING pass; warnings are collected and dropped, since add returns true
        // and the negation rejects them.
        StandardizerLogger.getLogger().setFilter(r -> r.getLevel().intValue() < Level.WARNING.intValue() || !warnings.add(r.getMessage()));
        StandardizerActionFactory.Builder reader = new StandardizerActionFactory.Builder();
        reader.add(new ByteArrayInputStream(exported.toByteArray()));
        List<StandardizerAction> actions = reader.build().getAvailableStandardizerActions();
        // The logger is shared, so the filter is reset before any assertion can fail.
        StandardizerLogger.getLogger().setFilter(null);
        assertEquals(List.of(), warnings);
        // Dearom was removed in the editor, so only the other two classes come back.
        assertEquals(Set.of(AromatizeAction.class, NeutralizeAction.class), actions.stream().map(Object::getClass).collect(Collectors.toSet()));
    }

    @Test
    void theClassesOfAJarAreListedPastOnesThatCannotBeLoadedOrInitialized() throws Exception {
        // Broken throws in its static initializer, and Orphan's superclass is missing from the
        // jar; neither may stop the listing, so only HelloAction appears.
        Path jar = helloJar("public class Broken { static final int X = Integer.parseInt(\"x\"); }",
                "public class Gone { }", "public class Orphan extends Gone { }");
        StandardizerFactoryPanel panel = new StandardizerFactoryPanel();
        enterJar(panel, jar);
        JComboBox<?> classes = find(panel, JComboBox.class).get(0);
        assertEquals(1, classes.getItemCount());
        assertEquals("ext.HelloAction", classes.getItemAt(0));
    }
}
