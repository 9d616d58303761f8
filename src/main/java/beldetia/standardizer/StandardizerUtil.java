package beldetia.standardizer;

import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Utility methods of the standardizer.
 */
public final class StandardizerUtil {

    private StandardizerUtil() {
    }

    /**
     * Creates the reader of a configuration given as text: XML (the text starts with '&lt;')
     * or an action string.
     *
     * @param configuration the configuration text
     * @return the reader of the configuration
     */
    public static StandardizerConfigurationReader initializeReader(String configuration) {
        String text = configuration == null ? "" : configuration.trim();
        if (text.startsWith("<")) {
            return new StandardizerXMLReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new StandardizerActionStringReader(text);
    }
}
