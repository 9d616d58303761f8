package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Cache for StandardizerAction extensions
 * 
 */
public class StandardizerActionCache {
	/**
	 * Eagerly created single instance, so every caller shares one action map and one growing class
	 * loader.
	 */
	private static final StandardizerActionCache instance = new StandardizerActionCache();
	private final Map<String, Class<StandardizerAction>> actionsByID = new HashMap<String, Class<StandardizerAction>>();
	private final Map<String, StandardizerActionFactory.StandardizerClassDescriptor> actionDescriptors = new HashMap<String, StandardizerActionFactory.StandardizerClassDescriptor>();
	/**
	 * Starts as this class's loader. Each added jar wraps the current loader as parent, so classes
	 * reachable before stay reachable.
	 */
	private ClassLoader loader;

	private StandardizerActionCache() {
		loader = this.getClass().getClassLoader();
	}

	public static StandardizerActionCache getInstance() {
		return instance;
	}

	/**
	 * Returns the specified standardizer action class this instance of
	 * StandardizerActionFactory.
	 * 
	 * @param identifier
	 *            the specified standardizer action descriptor
	 * @return the specified standardizer action class, or <code>null</code>
	 *         if no class found
	 */
	public Class<StandardizerAction> getStandardizerClass(String identifier) {
		return actionsByID.get(identifier);
	}
	
	/**
	 * Returns the specified standardizer action descriptor this instance of
	 * StandardizerActionFactory.
	 * 
	 * @param identifier
	 *            the specified standardizer action identifier
	 * @return the specified standardizer action descriptor
	 */
	public StandardizerActionFactory.StandardizerClassDescriptor getStandardizerDescriptor(String identifier) {
		return actionDescriptors.get(identifier);
	}
	
	/**
	 * Add all descriptors to the cache.
	 * 
	 * @param actionDescriptors
	 *            the list of new action descriptors
	 */
	public void addStandardizers(List<StandardizerActionFactory.StandardizerClassDescriptor> actionDescriptors) {
		for (StandardizerActionFactory.StandardizerClassDescriptor actionDescriptor : actionDescriptors) {
			addStandardizer(actionDescriptor);
		}
	}

	/**
	 * Initialise a standardizer action class by the given ID in this instance
	 * of StandardizerActionFactory. If the class can not be loaded, the error
	 * is logged and the descriptor is not added.
	 * 
	 * @param descriptor
	 *            action descriptor to initialize the class
	 */
	public synchronized void addStandardizer(StandardizerActionFactory.StandardizerClassDescriptor descriptor) {
		// The jar must be added before Class.forName below, or a class that lives only in that jar
		// is not found.
		if (descriptor.getJar() != null && !descriptor.getJar().isEmpty()) {
			updateClassLoader(descriptor.getJar());
		}
		
		Class<StandardizerAction> standardizerActionClass = null;
		try {
			@SuppressWarnings("unchecked")
			Class<StandardizerAction> actionClass = (Class<StandardizerAction>) Class.forName(descriptor.getClassName(), false, loader);
			standardizerActionClass = actionClass;
		} catch (ClassNotFoundException e) {
			StandardizerLogger.getLogger().log(Level.SEVERE, "Can not load standardizer action by ID: " + descriptor.getID(), e);
		}
		// On a failed load nothing is stored, so an earlier entry for the same ID stays. A
		// successful load with a duplicate ID replaces both the class and the descriptor.
		if (standardizerActionClass != null) {
			actionsByID.put(descriptor.getID(), standardizerActionClass);
			actionDescriptors.put(descriptor.getID(), descriptor);
		}
	}

	/**
	 * @return the class loader of the actions, with the jars of the added descriptors
	 */
	public ClassLoader getClassLoader() {
		return loader;
	}

	public boolean hasStandardizers() {
		return !actionsByID.isEmpty();
	}
	
	/**
	 * Updates the classloader of this instance of StandardizerActionFactory.
	 * 
	 * @param jarPath
	 *            the given jar to enhance classloader
	 * @return the updated classloader
	 */
	private ClassLoader updateClassLoader(String jarPath) {
		URL jarURL = null;
		try {
			File jarFile = new File(jarPath);
			// A readable regular file becomes a file URL. Any other string is parsed as a URL as
			// written.
			if (jarFile != null && jarFile.canRead() && jarFile.isFile()) {
				jarURL = jarFile.toURI().toURL();
			} else {
				jarURL = new URL(jarPath);
			}
			
			// Only the newest loader's URLs are checked. This skips wrapping again when the same
			// jar is added twice in a row.
			if (this.loader instanceof URLClassLoader) {
				URLClassLoader urlLoader = (URLClassLoader) this.loader;
				if (ArrayUtils.contains(urlLoader.getURLs(), jarURL)) {
					return this.loader;
				}
			}
			this.loader = URLClassLoader.newInstance(new URL[] { jarURL }, this.loader);
		} catch (MalformedURLException e) {
			StandardizerLogger.getLogger().log(Level.WARNING, "Can not get URL for file, falling back to default classloader, faulty URL:" + jarPath, e);
		}
		return this.loader;
	}
}
