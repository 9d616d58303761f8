/*
 * Builds a Swing open-file dialog whose filters are extension filters for the formats that
 * MFileFormatUtil.findFormats returns, sorted by description, with a MolFileFilter added last. A
 * static cache keyed by format holds one FileNameExtensionFilter per format. The static
 * initializer fills it for every format that has extensions, and createOpenFileChooser reuses
 * cached entries or adds new ones.
 */
package beldetia.standardizer.actions.editors;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.MolFileFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

class FileChooserFactory {

	/**
	 * Shared by every chooser, so each format's filter object is built once and then reused.
	 */
	private static final Map<MFileFormat, FileFilter> FILE_FILTER_CACHE = new HashMap<MFileFormat, FileFilter>();
	
	private static final String ALL_STRUCTURE_FILES = "ALL_STRUCTURE_FILES";

	static {
		MFileFormat[] formats = MFileFormatUtil.findFormats(null, 0L, 0L);
		for (int i=0; i<formats.length; i++) {
			if (formats[i].getExtensions() != null && formats[i].getExtensions().length > 0) {
				try {
					FileNameExtensionFilter filter = new FileNameExtensionFilter(formats[i].getDescription(), formats[i].getExtensions());
					FILE_FILTER_CACHE.put(formats[i], filter);
				}
				catch (IllegalArgumentException e) {
					Logger.getLogger(FileChooserFactory.class.getName()).log(Level.FINE, "Can not create filter for "+formats[i].getName(), e);
				}
			}
		}
	}

	static JFileChooser createOpenFileChooser() {
		MFileFormat[] formats = MFileFormatUtil.findFormats(null, 2L, 386L);
		List<FileFilter> filters = new ArrayList<FileFilter>(formats.length);
		for (int i=0; i<formats.length; i++) {
			if (FILE_FILTER_CACHE.containsKey(formats[i])) {
				filters.add(FILE_FILTER_CACHE.get(formats[i]));
			}
			else {
				try {
					FileFilter newFilter = new FileNameExtensionFilter(formats[i].getDescription(), formats[i].getExtensions());
					FILE_FILTER_CACHE.put(formats[i], newFilter);
					filters.add(newFilter);
				}
				catch (IllegalArgumentException e) {
					Logger.getLogger(FileChooserFactory.class.getName()).log(Level.FINE, "Can not create filter for "+formats[i].getName(), e);
				}
			}
		}
		// String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
		Collections.sort(filters, new Comparator<FileFilter>() {

			public int compare(FileFilter o1, FileFilter o2) {
				return o1.getDescription().compareTo(o2.getDescription());
			}
		});
		JFileChooser fileChooser = new JFileChooser();
		for (FileFilter filter : filters) {
			fileChooser.addChoosableFileFilter(filter);
		}
		// addChoosableFileFilter also makes the added filter the current one, so this filter,
		// added last, is selected when the dialog opens.
		fileChooser.addChoosableFileFilter(new MolFileFilter(ALL_STRUCTURE_FILES));
		return fileChooser;
	}	
}
