package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a standardizer configuration in XML format. The stream is read (and closed)
 * when the reader is created; it is parsed by {@link StandardizerSAXHandler} each time
 * {@link #getConfiguration()} is called.
 */
@PublicAPI
public class StandardizerXMLReader implements StandardizerConfigurationReader {

    private final byte[] content;
    private String path;

    /**
     * @param stream the stream of the XML configuration
     * @throws IllegalArgumentException if the stream is null or can not be read
     */
    public StandardizerXMLReader(InputStream stream) throws IllegalArgumentException {
        if (stream == null) {
            throw new IllegalArgumentException("Configuration stream is null!");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            content = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Configuration can not be read: " + e.getMessage(), e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Parses the configuration.
     *
     * @throws IllegalArgumentException if the configuration is not valid XML
     */
    @Override
    public StandardizerConfiguration getConfiguration() throws IllegalArgumentException {
        StandardizerConfiguration configuration = new StandardizerConfiguration();
        StandardizerSAXHandler handler = new StandardizerSAXHandler(configuration);
        handler.setPath(path);
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(new ByteArrayInputStream(content), handler);
        } catch (SAXException e) {
            throw invalid(e);
        } catch (ParserConfigurationException e) {
            throw invalid(e);
        } catch (IOException e) {
            throw invalid(e);
        }
        return configuration;
    }

    private static IllegalArgumentException invalid(Exception e) {
        return new IllegalArgumentException("Invalid standardizer configuration: " + e.getMessage(), e);
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }
}
