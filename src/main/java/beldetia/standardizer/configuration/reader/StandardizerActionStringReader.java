/*
 * Turns a legacy text configuration into a StandardizerConfiguration. The constructor builds a
 * lookup from each available action's string tokens to its class name. getConfiguration splits the
 * text into entries and removes an optional {group} prefix from each. It then reads the action
 * name and its parameters, maps legacy names to current ones, and asks the factory for the action.
 * Names it does not know become transform actions. setPath only affects getConfiguration calls
 * made after it, because the path is copied into each parameter map as "configPath".
 */
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for creating StandardizerActions from older Standardizer action String.
 * Old Standardizer action strings don't follow the XML format. They consist of
 * entries separated by "..".
 * 
 * Example: <br>
 * aromatize method=simple..neutralize..ring:method=PERCEIVE <br>
 * 
 * 
 */
@PublicAPI
public class StandardizerActionStringReader implements
        StandardizerConfigurationReader {

    /**
     * Maps each action string token to a fully qualified class name. If two actions share a token,
     * the one registered later wins.
     */
    private Map<String, String> actionStringMap;

    /**
     * In actionString parameters of an action are separated by this String.
     * Example: "removal:method:elements"
     */
    public static final String PARAM_SEPARATOR = ":";

    /**
     * In actionString Actions are separated by this String. Example:
     * "aromatize..removal"
     */
    public static final String ENTRY_SEPARATOR = "\\.\\.";

    /**
     * In actionString parameters have keys and values. They are separated by
     * this String. Example: "stereoinfo:handleaffected=true"
     */
    public static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Actions could be associated with a group named by the IDs of the groups
     * between {}.
     * 
     * Example: {keto_enol, amid_form}keto_enol:tautomerizeall
     */
    public static final String GROUP_START_TOKEN = "{";

    /**
     * Group ID list end token in groups definition.
     * 
     * Example: {keto_enol}keto_enol:tautomerizeall:maximum=10
     */
    public static final String GROUP_END_TOKEN = "}";

    /**
     * Separator between group IDs.
     * 
     * Example: {keto_enol, amid_form}keto_enol:tautomerizeall
     */
    public static final String GROUP_SEPARATOR = ",";

    private final String configString;

    private StandardizerActionFactory factory;

    /**
     * Null unless setPath was called. When set, it is added under the key "configPath" to every
     * parsed parameter map.
     */
    private String path;

    /**
     * 
     * @param configString configuration string
     */
    public StandardizerActionStringReader(String configString) {
        // Uses a new default factory, so every action the factory offers can be named in the
        // string.
        this(configString, new StandardizerActionFactory());
    }

    /**
     * 
     * @param configString configuration string
     * @param factory factory for creating standardizer actions
     */
    public StandardizerActionStringReader(String configString, StandardizerActionFactory factory) {
        this.factory = factory;
        this.configString = configString;
        // The token map is built once, here, from the factory given to this constructor.
        initializeMap(factory);
    }

    private void initializeMap(StandardizerActionFactory factory) {
        actionStringMap = new HashMap<>();
        for (StandardizerAction action : factory.getAvailableStandardizerActions()) {
            for (String token : action.getDescriptor().getActionStringTokens()) {
                // Null and empty tokens are skipped, so an empty entry never matches a registered
                // action.
                if (token != null && token.length() > 0) {
                    actionStringMap.put(token, action.getClass().getName());
                }
            }
        }
    }

    @Override
    public StandardizerConfiguration getConfiguration() {
        StandardizerConfiguration configuration = new StandardizerConfiguration();
        // A null or empty string gives an empty configuration, not an error.
        if (configString == null || configString.length() == 0) {
            return configuration;
        }

        if (factory == null) {
            factory = new StandardizerActionFactory();
        }

        // The separator is a regular expression for two literal dots. "a..b" splits into "a" and
        // "b", while a single dot does not split. "a....b" gives an empty middle entry, which
        // later falls through to the transform path.
        String[] actionStrings = configString.split(ENTRY_SEPARATOR);

        //loop over action strings
        for (String actionString : actionStrings) {
            String element = actionString;

            //parse group entries if present
            List<String> groups = new ArrayList<>();

            // Group IDs are collected before the action name is read. The result is true only when
            // the entry starts with "{" but has no "}".
            boolean invalid = parseGroups(element, groups);
            if (!groups.isEmpty()) {
                // Drops everything up to and including the first "}". For example, "{a, b}keto:x"
                // becomes "keto:x".
                element = element.substring(element.indexOf(GROUP_END_TOKEN) + 1);
            }

            // A broken group prefix adds an invalid action that keeps the raw entry text, and
            // parsing goes on with the next entry.
            if (invalid) {
                configuration.addAction(new InvalidStandardizerAction("Invalid action string entry: " + actionString));
                continue;
            }

            //get name of action and parse parameters
            int firstColon = element.indexOf(PARAM_SEPARATOR);
            // The name is the text before the first ":". For example, "ring:method=PERCEIVE" gives
            // "ring", and an entry without a colon is its own name.
            String actionName = (firstColon >= 0 ? element.substring(0, firstColon) : element);
            actionName = actionName.toLowerCase();
            // An unclosed single quote makes the parameter parsing throw IllegalArgumentException.
            // Nothing here catches it, so it ends the whole getConfiguration call.
            Map<String, String> params = parseParameters(element, firstColon);
            // The renaming runs after the parameters are parsed, because the new name depends on
            // them.
            actionName = getBackwardCompatibleActionName(actionName, params);

            StandardizerAction action = null;
            //unknown action names are handled as transformations
            if (!actionStringMap.containsKey(actionName)) {
                action = getTransformAction(element);
                configuration.addAction(action);
            } else {
                action = getStandardizerAction(factory, actionName, params);
                configuration.addAction(action);
            }
            // Group membership is set after the action is added, and it also applies to invalid or
            // transform actions.
            if (!groups.isEmpty()) {
                configuration.addActionToGroups(groups, action);
            }

        }
        return configuration;
    }

    //handle old formats of removal, absolutestereo, clean and sgroups actions
    private String getBackwardCompatibleActionName(String actionName, Map<String, String> params) {
        // For example, "removal:method=rgroups" becomes "removergroupdefinitions". Values are
        // compared without regard to case. A keyless flag must be written "rgroups" exactly,
        // because keyless keys keep their case.
        if (("removal".equals(actionName) || "keepone".equals(actionName)) &&
                ("rgroups".equalsIgnoreCase(params.get("method")) ||
                 "rgroups".equalsIgnoreCase(params.get("measure")) ||
                 params.containsKey("rgroups"))) {
            actionName = "removergroupdefinitions";
        } else if ("absolutestereo".equals(actionName)) {
            String act = params.get("act");
            String type = params.get("type");
            // Clearing is chosen if act or type is "clear" or a clear/remove flag is present. In
            // every other case, including no parameters, the set action is chosen.
            if ("clear".equalsIgnoreCase(act) || 
                    "clear".equalsIgnoreCase(type) ||
                    params.containsKey("clear") ||
                    params.containsKey("remove")) {
                actionName = "removeabsolutestereo";
            } else {
                actionName = "setabsolutestereo";
            }
        } else if ("clean".equals(actionName)) {
            // Only dim=3 selects 3D. A missing or other dim selects 2D.
            if ("3".equalsIgnoreCase(params.get("dim"))) {
                actionName = "clean3d";
            } else {
                actionName = "clean2d";
            }
        } else if ("sgroups".equals(actionName)) {
            String act = params.get("act");
            // Expand is checked before ungroup. If neither is given, contract is the default.
            if ("expand".equalsIgnoreCase(act) || params.containsKey("expand")) {
                actionName = "expandsgroups";
            } else if ("ungroup".equalsIgnoreCase(act) || params.containsKey("ungroup")) {
                actionName = "ungroupsgroups";
            } else {
                actionName = "contractsgroups";
            }
        }
        return actionName;
    }

    /**
     * Splits the text after the first colon into raw entries without splitting on colons inside
     * single quotes. It returns an empty list when there is no colon.
     */
    private List<String> getParameterEntries(String actionString, int firstColon) {
        List<String> result = new ArrayList<>();
        if (firstColon < 0) {
            return result;
        }

        //remove beginning element before params
        String paramString = actionString.substring(firstColon + 1);

        //loop over parameters of an action
        while (!paramString.isEmpty()) {
            // Removes the one colon left at the front by the previous unquoted entry. A double
            // colon therefore gives an empty entry: "x::y" yields "x", "", "y".
            if (paramString.startsWith(PARAM_SEPARATOR)) {
                paramString = paramString.substring(1);
            }

            //get next param and select substring as entry in various cases
            if (paramString.startsWith("'")) {
                //entry is without a key
                int endIndex = paramString.indexOf('\'', 1);
                // A quote that is never closed is rejected with IllegalArgumentException.
                if (endIndex < 0) {
                    throw new IllegalArgumentException("Missing tailing ' character in the action string.");
                }
                // A keyless quoted entry is stored without its quotes, so "'a:b'" gives "a:b".
                result.add(paramString.substring(1, endIndex));
                if (paramString.length() > endIndex + 1) {
                    paramString = paramString.substring(endIndex + 1);
                } else {
                    paramString = "";
                }
            } else {
                int nextQuote = paramString.indexOf('\'');
                int nextEntry = paramString.indexOf(':');
                // This is taken only when a quote comes before the next colon. With no colon left,
                // nextEntry is -1 and the rest falls through to the last branch as a whole.
                if (nextQuote >= 0 && nextQuote < nextEntry) {
                    //entry has the following format: key='..'
                    int endIndex = paramString.indexOf('\'', nextQuote + 1);
                    if (endIndex < 0) {
                        throw new IllegalArgumentException("Missing tailing ' character in the action string.");
                    }
                    // Keeps the key and both quotes, for example "text='a:b'". The quotes are
                    // removed when the parameters are built.
                    result.add(paramString.substring(0, endIndex + 1));
                    if (paramString.length() > endIndex + 1) {
                        paramString = paramString.substring(endIndex + 1);
                    } else {
                        paramString = "";
                    }
                } else if (nextEntry >= 0) {
                    //entry has the following format: key=simple_entry
                    result.add(paramString.substring(0, nextEntry));
                    // The remainder keeps its leading colon, which the next pass removes.
                    if (paramString.length() > nextEntry) {
                        paramString = paramString.substring(nextEntry);
                    } else {
                        paramString = "";
                    }
                } else {
                    //entry has the following format: key (without value)
                    result.add(paramString);
                    paramString = "";
                }
            }
        }
        return result;
    }

    /**
     * Builds the parameter map from the raw entries. Keys are lowercased, values keep their case,
     * and a later duplicate key overwrites an earlier one.
     */
    private Map<String, String> parseParameters(String actionString, int firstColon) {
        Map<String, String> params = new HashMap<>();
        List<String> entries = getParameterEntries(actionString, firstColon);
        //loop over the parsed parameter entries
        for (String entry : entries) {
            //get value of the parameter
            int separatorIndex = entry.indexOf(KEY_VALUE_SEPARATOR);
            String value = null;
            if (separatorIndex >= 0) {
                // The value starts after the first "=", so "k=a=b" has the value "a=b".
                value = entry.substring(separatorIndex + 1);
            } else {
                value = entry;
            }
            //remove quotes from value
            if (value.startsWith("\'")) {
                if (value.indexOf('\'', 1) < 0) {
                    throw new IllegalArgumentException("Missing tailing ' character in the action string.");
                }
                // Only the text between the first two quotes is kept. For example, "text='a:b'x"
                // gives "a:b".
                value = value.substring(1, value.indexOf('\'', 1));
            }

            //without a separator the entry itself is used as key
            if (separatorIndex < 0) {
                // A keyless entry becomes a key with a null value, and its case is kept.
                params.put(value, null);
            } else {
                params.put(entry.substring(0, separatorIndex).toLowerCase(), value);
            }
        }
        if (path != null) {
            // This is added after the keys are lowercased, so a parsed "configPath=..." lands
            // under "configpath" and does not collide with it.
            params.put("configPath", path);
        }
        return params;
    }

    /**
     * Fills groups only when the trimmed entry starts with "{". Names are split on "," and
     * trimmed, so "{}" yields one empty name.
     */
    private boolean parseGroups(String element, List<String> groups) {
        if (element.trim().startsWith(GROUP_START_TOKEN)) {
            int startindex = element.indexOf(GROUP_START_TOKEN);
            int endIndex = element.indexOf(GROUP_END_TOKEN);
            if (endIndex < 0) {
                // Reports a missing "}" to the caller, which turns the entry into an invalid
                // action.
                return true;
            }
            String[] groupNames = element.substring(startindex + 1, endIndex).split(GROUP_SEPARATOR);
            for (String groupName : groupNames) {
                groups.add(groupName.trim());
            }
        }
        return false;
    }

    /**
     * Treats an unrecognised entry as a non-exact transform structure. An IllegalArgumentException
     * from TransformAction is logged and becomes an invalid action that carries the error message.
     * Any other exception propagates.
     */
    private StandardizerAction getTransformAction(String actionString) {
        StandardizerAction result = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("exact", "false");
            params.put("structure", actionString);
            result = new TransformAction(params);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "Invalid transform action string token: " + actionString, e);
            result = new InvalidStandardizerAction("Action string token could not be recognized: "
                    + actionString + "\nError: " + e.getLocalizedMessage());
        }
        return result;
    }

    private StandardizerAction getStandardizerAction(StandardizerActionFactory factory, String standardizerString, Map<String, String> params) {
        String actionString = standardizerString.toLowerCase();
        // The factory receives the fully qualified class name stored at construction, together
        // with the parsed parameters.
        return factory.getStandardizerAction(actionStringMap.get(actionString), params);
    }

    private static final Logger logger = StandardizerLogger.getLogger();

    @Override
    public void setPath(String path) {
        this.path = path;
    }
}
