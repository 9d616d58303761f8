package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Parses objects from InputStream
 */
public interface Reader {
	
	/**
	 * Reads listed objects from stream
	 * @param inputStream - input byte stream to read
	 * @param standardizerBeansProps - list of object properties to read (warning - list may be cleared if reading fails!)
	 * @param bundleProperties - bundle properties holder object in/out argument
	 */
	void read(InputStream inputStream, List<StandardizerActionFactory.StandardizerClassDescriptor> standardizerBeansProps, Properties bundleProperties);

}
