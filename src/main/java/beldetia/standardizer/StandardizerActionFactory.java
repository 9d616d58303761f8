/*
 * Creates standardizer actions from identifiers declared in XML configuration. Each configuration
 * stream passes through the static read, which parses descriptors with XMLReader, registers them
 * in the shared StandardizerActionCache singleton, collects override properties and returns the
 * IDs. getStandardizerAction turns an ID into a class through that cache, or by class name, then
 * builds an instance and applies the overrides keyed by that ID. Builder assembles a factory from
 * chosen sources without reading the bundled or user configuration.
 */
package beldetia.standardizer;

import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.factory.Reader;
import beldetia.standardizer.factory.StandardizerActionCache;
import beldetia.standardizer.factory.Writer;
import beldetia.standardizer.factory.XMLReader;
import beldetia.standardizer.factory.XMLWriter;
import beldetia.util.DotfileUtil;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@PublicAPI
public class StandardizerActionFactory {

	public static final String STANDARDIZERCONFIG_XML = "standardizerconfig.xml";
	public static final String USER_DEFINED_STANDARDIZERCONFIG_XML = "userdefinedstandardizers.xml";
	public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/standardizer/resource/defaultstandardizerconfig.xml";
	public static final String PRE_CONFIGURED_TRANSFORMATIONS = "/beldetia/standardizer/resource/preconfiguredtransformations.xml";
	public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/standardizer/resource/availableStandardizerConfiguration.xsd";

	private static final String STANDARDIZER_PACKAGE_PREFIX = "beldetia.standardizer";

	public static final String DEFAULT = "default";

	private static Logger logger = StandardizerLogger.getLogger();

	/**
	 * A set, so an ID declared in both the bundled and the user file appears once; HashSet order
	 * makes the order of listed actions and written descriptors unspecified.
	 */
	private final Set<String> standardizerActionIdentifiers = new HashSet<String>();

	/**
	 * Filled by the reader during each configuration read; keys have the form "<id>.name",
	 * ".help", ".description" or ".icon", as looked up in getStandardizerAction.
	 */
	private final Properties overrideProperties = new Properties();

	public StandardizerActionFactory() {
		this(DEFAULT_CONFIGURATION_PATH, USER_DEFINED_STANDARDIZERCONFIG_XML);
	}

	/**
	 * The classpath resource is read first and the user file second, both into the same override
	 * properties, so a user key replaces a bundled one; IO or access-control failures on the user
	 * file are ignored, leaving only the bundled actions.
	 */
	public StandardizerActionFactory(String path, String externalPath) {
		addStandardizerActionIdentifiers(read(
				StandardizerActionFactory.class.getResourceAsStream(path),
				overrideProperties));

		try {
			addStandardizerActionIdentifiers(read(
					DotfileUtil.open(externalPath), overrideProperties));
		} catch (IOException ex) {
			// ignore
		} catch (AccessControlException e) {
			// ignore
		}
	}

	/**
	 * Used by Builder.build so no configuration is read; the flag is ignored and only selects this
	 * overload.
	 */
	private StandardizerActionFactory(boolean empty) {
	}

	/**
	 * Instantiates every known ID with an empty parameter map and keeps those reporting
	 * isAvailable, so each call returns fresh instances.
	 */
	public List<StandardizerAction> getAvailableStandardizerActions() {
		List<StandardizerAction> standardizerActions = new ArrayList<StandardizerAction>();
		for (String id : standardizerActionIdentifiers) {
			StandardizerAction standardizerAction = getStandardizerAction(id,
					Collections.<String, String> emptyMap());
			if (standardizerAction.isAvailable()) {
				standardizerActions.add(standardizerAction);
			}
		}

		return standardizerActions;
	}

	/**
	 * Never returns null: an unknown class or a failed construction yields an
	 * InvalidStandardizerAction carrying a message.
	 */
	public StandardizerAction getStandardizerAction(
			String standardizerActionId, Map<String, String> params) {

		Class<?> standardizerActionClass = null;

		StandardizerActionCache cache = StandardizerActionCache.getInstance();
		// The cache is searched only when it holds any standardizers; otherwise, or on a miss, the
		// ID itself is loaded as a fully qualified class name through the cache's class loader,
		// e.g. "beldetia.standardizer.actions.AromatizeAction".
		if (cache.hasStandardizers()) {
			standardizerActionClass = cache
					.getStandardizerClass(standardizerActionId);
		}
		if (standardizerActionClass == null) {
			try {
				standardizerActionClass = Class.forName(standardizerActionId, true, cache.getClassLoader());
			} catch (ClassNotFoundException e) {
				standardizerActionClass = null;
			}
		}

		StandardizerAction action = null;

		if (standardizerActionClass != null) {
			final Constructor<?>[] ctors = standardizerActionClass.getConstructors();

			// TransformAction IDs are built by PreconfiguredTransformFactory using any overridden
			// name; if it returns null, the generic constructor path below is tried.
			if (standardizerActionClass.equals(TransformAction.class)) {
				String name = null;
				if (overrideProperties.containsKey(standardizerActionId
						+ ".name")) {
					name = overrideProperties.getProperty(standardizerActionId
							+ ".name");
				}
				action = PreconfiguredTransformFactory.createTransform(
						standardizerActionId, name);

			}
			if(action == null) {
				for (Constructor<?> ctor : ctors) {
					// Tries each public one-argument constructor in turn with the params map until
					// one succeeds; a constructor whose parameter is not a Map fails with
					// IllegalArgumentException, is logged, and the next one is tried.
					if(action == null && ctor.getParameterTypes().length == 1) {
						try {
							action = (StandardizerAction) ctor.newInstance(params);
						} catch (IllegalArgumentException e) {
							action = null;
							logger.log(Level.SEVERE,
									"Standardizer action initialization with illegal parameters!",
									e);
						} catch (InstantiationException e) {
							action = null;
							logger.log(Level.SEVERE,
									"Standardizer action can not be instantiated!", e);
						} catch (IllegalAccessException e) {
							action = null;
							logger.log(Level.SEVERE,
									"Standardizer action can not be accessed!", e);
						} catch (InvocationTargetException e) {
							action = null;
							logger.log(Level.SEVERE,
									"Standardizer action can not be instantiated!", e);
						}

					}
				}
			}

			// Overrides are applied only when at least one override property was loaded; the
			// editor class name comes from the cached descriptor, not from the properties.
			if ((action != null) && (!overrideProperties.isEmpty())) {
				StandardizerClassDescriptor descriptor = cache.getStandardizerDescriptor(standardizerActionId);
				if(descriptor != null && descriptor.getEditorClassName() != null && !descriptor.getEditorClassName().isEmpty()) {
					action.getDescriptor().setEditorClassName(cache.getStandardizerDescriptor(standardizerActionId).getEditorClassName());
				}

				if (overrideProperties.containsKey(standardizerActionId
						+ ".name")) {
					action.getDescriptor()
							.setName(
									overrideProperties
											.getProperty(standardizerActionId
													+ ".name"));
				}
				if (overrideProperties.containsKey(standardizerActionId
						+ ".help")) {
					action.getDescriptor()
							.setHelpText(
									overrideProperties
											.getProperty(standardizerActionId
													+ ".help"));
				}
				if (overrideProperties.containsKey(standardizerActionId
						+ ".description")) {
					action.getDescriptor()
							.setDescription(
									overrideProperties.getProperty(standardizerActionId
											+ ".description"));
				}
				if (overrideProperties.containsKey(standardizerActionId
						+ ".icon")) {
					String iconPath = overrideProperties
							.getProperty(standardizerActionId + ".icon");
					// The icon is replaced only for a non-empty path that resolves as a resource
					// relative to this class; otherwise the action keeps its own icon.
					if (!"".equals(iconPath)) {
						URL imgURL = getClass().getResource(iconPath);
						if (imgURL != null) {
							action.getDescriptor().setIconPath(iconPath);
						}
					}
				}
			}

			if (action != null) {
				return action;
			}
		} else {
			// Class could not be resolved from the cache or by name.
			StandardizerLogger
					.getLogger()
					.log(Level.WARNING, "Standardizer action defined by \""
							+ standardizerActionId + "\" does not exist!");
			return new InvalidStandardizerAction(
					"Standardizer action defined by \"" + standardizerActionId
							+ "\" does not exist!");
		}

		// Reached when the class exists but no constructor produced an action, e.g. every
		// one-argument constructor threw.
		return new InvalidStandardizerAction(
				"Error recognizing the token: "
						+ standardizerActionId
						+ ". Invalid parameters were provided!");
	}

	/**
	 * Serializes the cached descriptor of each known ID with XMLWriter, so descriptors reflect
	 * what the cache holds, not the action instances.
	 */
	public void writeConfiguration(OutputStream outputstream) {
		Writer writer = new XMLWriter();
		List<StandardizerClassDescriptor> actionDescriptors = new ArrayList<StandardizerActionFactory.StandardizerClassDescriptor>();
		for (String actionID : standardizerActionIdentifiers) {
			actionDescriptors.add(StandardizerActionCache.getInstance()
					.getStandardizerDescriptor(actionID));
		}
		writer.write(actionDescriptors, outputstream);
	}

	private void addStandardizerActionIdentifiers(
			Collection<String> identifiers) {
		standardizerActionIdentifiers.addAll(identifiers);
	}

	/**
	 * Descriptors added here are registered in the shared cache immediately, not at build time;
	 * property sets are applied in the order added, so a later set's key replaces an earlier one.
	 */
	public static class Builder {
		private final Set<String> standardizerIds = new HashSet<String>();
		private final List<Properties> propertiesList = new ArrayList<Properties>();

		public void add(URL url) throws IOException {
			add(url.openStream());
		}

		public void add(InputStream inputStream) {
			read(inputStream);
		}

		public void add(Properties properties) {
			propertiesList.add(properties);
		}

		/**
		 * A parsed property set is kept only when the stream yielded at least one property.
		 */
		private void read(InputStream inputstream) {
			Properties properties = new Properties();
			standardizerIds.addAll(StandardizerActionFactory.read(inputstream, properties));
			if(!properties.isEmpty()) {
				add(properties);
			}
		}

		public void add(StandardizerClassDescriptor descriptor) {
			standardizerIds.add(descriptor.getID());
			StandardizerActionCache.getInstance().addStandardizer(descriptor);
		}

		public StandardizerActionFactory build() {
			// Identifiers are added after all property sets have been merged into the new factory.
			StandardizerActionFactory factory = new StandardizerActionFactory(true);
			for (Properties properties : propertiesList) {
				factory.addOverrideProperties(properties);
			}
			factory.addStandardizerActionIdentifiers(standardizerIds);
			return factory;
		}
	}

	/**
	 * Returns IDs in reader order, possibly with duplicates, which callers collapse into sets;
	 * every parsed descriptor is added to the cache as a side effect, even for a factory that
	 * later discards the IDs.
	 */
	private static List<String> read(final InputStream inputstream, Properties properties) {
		List<String> standardizerIds = new ArrayList<String>();

		Reader reader = new XMLReader();

		List<StandardizerClassDescriptor> standardizers = new ArrayList<StandardizerActionFactory.StandardizerClassDescriptor>();
		reader.read(inputstream, standardizers, properties);

		for (StandardizerClassDescriptor descriptor : standardizers) {
			standardizerIds.add(descriptor.getID());
		}

		StandardizerActionCache.getInstance().addStandardizers(standardizers);

		return standardizerIds;
	}

	/**
	 * putAll replaces values of keys already present, which gives later sources precedence.
	 */
	private void addOverrideProperties(Map<Object, Object> properties) {
		overrideProperties.putAll(properties);
	}

	/**
	 * Holds one configuration entry; the ID is the lookup key in the cache, and editorClassName is
	 * copied onto created actions when set and non-empty.
	 */
	public static class StandardizerClassDescriptor {
		protected String id;
		protected String className;
		protected String jar;
		private String editorClassName;

		public StandardizerClassDescriptor() {
		}

		public StandardizerClassDescriptor(String id, String className,
				String jar, String editorClassName) {
			this();
			this.id = id;
			this.className = className;
			this.jar = jar;
			this.editorClassName = editorClassName;
		}

		public void setID(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}

		public String getClassName() {
			return className;
		}

		public String getJar() {
			return jar;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public void setJar(String path) {
			this.jar = path;
		}

		public String getEditorClassName() {
			return editorClassName;
		}

		public void setEditorClassName(String editorClassName) {
			this.editorClassName = editorClassName;
		}

		/**
		 * The editor class name is left out of this text.
		 */
		@Override
		public String toString() {
			return String.format("[ID: %s, Jar: %s, ClassName: %s]", getID(),
					getJar(), getClassName());
		}
	}
}
