package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.standardizer.actions.NeutralizeAction;
import beldetia.standardizer.actions.UnmapAction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardizerTest {

    /**
     * Two actions in this order, each with an ID.
     */
    private static final String XML = "<StandardizerConfiguration><Actions>"
            + "<Unmap ID=\"first\"/><Neutralize ID=\"second\"/>"
            + "</Actions></StandardizerConfiguration>";

    /**
     * Checks both action classes and their order.
     */
    private static void assertConfigured(Standardizer standardizer) {
        List<StandardizerAction> actions = standardizer.getConfiguration().getActions();
        assertEquals(2, actions.size());
        assertEquals(UnmapAction.class, actions.get(0).getClass());
        assertEquals(NeutralizeAction.class, actions.get(1).getClass());
    }

    @Test
    void standardizerIsBuiltFromFileStreamAndString(@TempDir Path dir) throws Exception {
        File file = dir.resolve("config.xml").toFile();
        Files.writeString(file.toPath(), XML);
        // File, stream, XML text and action string must give the same configuration.
        assertConfigured(new Standardizer(file));
        assertConfigured(new Standardizer(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8))));
        assertConfigured(new Standardizer(XML));
        // ".." separates actions; a trailing line break is accepted.
        assertConfigured(new Standardizer("unmap..neutralize\n"));
    }
}
