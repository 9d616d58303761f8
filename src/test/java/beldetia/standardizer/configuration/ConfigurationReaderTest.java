/*
 * Tests that an XML document and a ".."-separated action string both yield the same ordered
 * actions, the same group selection, and an InvalidStandardizerAction for an entry that cannot be
 * read, while the readable entries still load.
 */
package beldetia.standardizer.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.actions.NeutralizeAction;
import beldetia.standardizer.actions.RemoveExplicitHydrogensAction;
import beldetia.standardizer.actions.UnmapAction;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationReaderTest {

    /**
     * Encodes the text as UTF-8 bytes because the reader takes a stream.
     */
    private static StandardizerConfiguration xml(String text) {
        return new StandardizerXMLReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getConfiguration();
    }

    /**
     * Compares exact classes in order rather than instanceof, so a subclass fails; when the counts
     * differ, the message is the list's toString.
     */
    private static void assertActions(List<StandardizerAction> actions, Class<?>... classes) {
        assertEquals(classes.length, actions.size(), actions.toString());
        for (int i = 0; i < classes.length; i++) {
            assertEquals(classes[i], actions.get(i).getClass());
        }
    }

    /**
     * With no filter all three actions appear. g1 selects the two actions tagged g1 and g2 selects
     * only the hydrogen removal, while unmap has no group and appears under neither.
     */
    private static void assertGroups(StandardizerConfiguration conf) {
        assertActions(conf.getActions(), NeutralizeAction.class, RemoveExplicitHydrogensAction.class, UnmapAction.class);
        assertActions(conf.getActions(new String[] {"g1"}), NeutralizeAction.class, RemoveExplicitHydrogensAction.class);
        assertActions(conf.getActions(new String[] {"g2"}), RemoveExplicitHydrogensAction.class);
    }

    @Test
    void xmlConfigurationIsReadWithGroupsAndOldNames() {
        // The generic Action element with Act="dehydrogenize" must still give
        // RemoveExplicitHydrogensAction, and "g1, g2" shows that a space after the comma is
        // accepted.
        StandardizerConfiguration conf = xml("<StandardizerConfiguration><Actions>"
                + "<Neutralize ID=\"n\" groups=\"g1\"/>"
                + "<Action ID=\"h\" Act=\"dehydrogenize\" groups=\"g1, g2\"/>"
                + "<Unmap ID=\"u\"/>"
                + "</Actions></StandardizerConfiguration>");
        assertGroups(conf);
        assertEquals("h", conf.getActions().get(1).getID());
    }

    @Test
    void actionStringIsReadWithGroups() {
        // A braced prefix gives a token's groups, comma-separated.
        assertGroups(new StandardizerActionStringReader("{g1}neutralize..{g1,g2}removeexplicith..unmap").getConfiguration());
    }

    @Test
    void unknownElementAndMalformedEntryGiveInvalidActions() {
        // The root here is Standardizer, not StandardizerConfiguration, and the entry still reads;
        // the unknown element's name must appear in the error message.
        StandardizerAction unknown = xml("<Standardizer><Actions><NoSuchAction/></Actions></Standardizer>").getActions().get(0);
        assertTrue(unknown instanceof InvalidStandardizerAction);
        assertTrue(((InvalidStandardizerAction) unknown).getErrorMessage().contains("NoSuchAction"));

        // "{g1unmap" has no closing brace, so the second token is invalid while the first,
        // "neutralize", still parses.
        StandardizerAction malformed = new StandardizerActionStringReader("neutralize..{g1unmap").getConfiguration().getActions().get(1);
        assertTrue(malformed instanceof InvalidStandardizerAction);
    }
}
