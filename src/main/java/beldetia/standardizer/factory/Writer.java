package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes objects to file
 */
public interface Writer {
	
	/**
	 * Writes listed objects to stream
	 * @param standardizerBeansProps - list of object properties to write
	 * @param out - output stream to write bitstream into
	 */	
	void write(List<StandardizerActionFactory.StandardizerClassDescriptor> standardizerBeansProps, OutputStream out);

}
