/*
 * Reads a standardizer configuration XML stream with SAX, validating it against a bundled XSD when
 * that resource is on the classpath, and fills a caller-supplied descriptor list and Properties.
 * read configures the parser and hands both collections to XMLHandler, which adds one descriptor
 * per standardizer-action element and merges properties files named by bundle elements into the
 * shared Properties. A parse, configuration or read failure empties the descriptor list, and the
 * input stream is closed on every path.
 */
package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.util.DotfileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser implementation. Supports reading XML that conforms to
 * availableStandardizerConfiguration.xsd
 */
public class XMLReader implements Reader {
	/**
	 * The leading slash makes Class.getResource resolve this from the classpath root rather than
	 * relative to this class's package.
	 */
	public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/standardizer/resource/availableStandardizerConfiguration.xsd";

	@Override
	public void read(InputStream inputStream, List<StandardizerActionFactory.StandardizerClassDescriptor> standardizerDescriptors, Properties properties) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general entities are turned off so entity references are not resolved
			// against outside content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

			// If the schema is not found, parsing still runs, just without validation.
			URL resource = XMLReader.class.getResource(DEFAULT_CONFIGURATION_SCHEMA);
			if (resource != null) {
				Schema newSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(resource);
				try {
					// Some factory implementations reject schemas; the warning is logged and
					// parsing continues unvalidated.
					factory.setSchema(newSchema);
				} catch (UnsupportedOperationException e) {
					StandardizerLogger.getLogger().log(Level.WARNING, "Factory configuration XML schema is not supported!", e);
				}
			}

			SAXParser saxParser = factory.newSAXParser();
			saxParser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "false");
			
			// A null stream skips parsing, leaving the list and properties unchanged and logging
			// nothing.
			if (inputStream != null) {
				saxParser.parse(inputStream, new XMLHandler(standardizerDescriptors, properties));
			}
		} catch (SAXException e) {
			// Validation errors surface as SAXException; clearing also drops entries the caller
			// added beforehand and any descriptors read before the failure.
			standardizerDescriptors.clear();
			StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML is not valid!", e);
		} catch (ParserConfigurationException e) {
			standardizerDescriptors.clear();
			StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML parcer configuration is not valid!", e);
		} catch (IOException e) {
			standardizerDescriptors.clear();
			StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML can not be read!", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					inputStream = null;
				}
			}
		}
	}

	/**
	 * Feeds the parameter descriptors with data read out.
	 */
	private static class XMLHandler extends DefaultHandler {
		/**
		 * Both collections belong to the caller and are filled in place.
		 */
		private final List<StandardizerActionFactory.StandardizerClassDescriptor> actionDescriptors;
		private final Properties properties;

		public XMLHandler(List<StandardizerActionFactory.StandardizerClassDescriptor> actionDescriptors, Properties properties) {
			this.actionDescriptors = actionDescriptors;
			this.properties = properties;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Bundles are skipped when no Properties object was passed, but action descriptors are
			// still collected.
			if ("bundle".equals(qName) && properties != null) {
				InputStream inStream = null;
				try {
					// A base without a leading slash resolves relative to this handler's package.
					inStream = getClass().getResourceAsStream(attributes.getValue("base"));
					if (inStream == null) {
						inStream = DotfileUtil.open(attributes.getValue("base")); // Not a resource, fall back to DotfileUtil.
					}

					Properties props = new Properties();
					props.load(inStream);
					// putAll means a key in a later bundle overrides the same key from an earlier
					// one.
					properties.putAll(props);
				} catch (IOException e) {
					StructureCheckerLogger.getLogger().log(Level.WARNING, "Failed to load bundle properties of standardizer actions!", e);
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							inStream = null;
						}
					}
				}
			} else if ("standardizer-action".equals(qName)) {
				// Matching is on the qualified name, and absent attributes are passed as null.
				StandardizerActionFactory.StandardizerClassDescriptor descriptor = new StandardizerActionFactory.StandardizerClassDescriptor(attributes.getValue("id"), attributes.getValue("class"), attributes.getValue("jar"), attributes.getValue("editor-class"));
				actionDescriptors.add(descriptor);
			}
		}
	}
}
