/*
 * Turns a list of standardizer action descriptors into XML. It builds a DOM tree with a
 * configuration root and one standardizer-action element per descriptor, then writes that tree to
 * the given stream as indented UTF-8 through a JAXP Transformer. Builder and transform failures
 * are logged at SEVERE and not rethrown, so callers never see an exception from this method.
 */
package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML writer implementation. Writes XML of the standardizer action list
 * configuration.
 */
public class XMLWriter implements Writer {

	@Override
	public void write(List<StandardizerActionFactory.StandardizerClassDescriptor> standardizerDescriptors, OutputStream out) {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();
			
			Element root = document.createElement("configuration");
			document.appendChild(root);
			
			Element actions = document.createElement("standardizer-action-list");
			root.appendChild(actions);
			
			// Elements are appended in the list's iteration order, so an empty list still yields
			// the root and an empty standardizer-action-list element.
			for (StandardizerActionFactory.StandardizerClassDescriptor descriptor : standardizerDescriptors) {
				Element actionElement = document.createElement("standardizer-action");
				
				// Each descriptor's ID, class name, editor class name and jar path become the four
				// attributes of its element.
				actionElement.setAttribute("id", descriptor.getID());
				actionElement.setAttribute("class", descriptor.getClassName());
				actionElement.setAttribute("editor-class", descriptor.getEditorClassName());
				actionElement.setAttribute("jar", descriptor.getJar());
				
				actions.appendChild(actionElement);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The width is set under two processor-specific keys so that either Apache-derived
			// transformer indents by two spaces; OutputKeys.INDENT alone only turns indenting on.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(out);
			// The output stream is left open; closing it stays with the caller.
			transformer.transform(source, result);
			
		} catch (TransformerException e) {
			StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML can not be written!", e);
		} catch (ParserConfigurationException e) {
			StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML writer configuration is invalid!", e);
		}
	}

}
