/*
 * SAX handler that fills a StandardizerConfiguration it is given while an XML configuration is
 * parsed. startDocument clears that configuration. Each start element that is not a container or
 * definition is mapped, including legacy attribute forms, to an action from the factory, and that
 * action and its group memberships are added. Definition and Template elements switch a state, and
 * character data builds up until the element ends. endElement then decodes the text into molecules
 * and attaches them to the last created action by casting. Definitions and templates must
 * therefore come after the action element of the matching type.
 */
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.CreateGroupAction;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.RemoveSolventsAction;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the SAX event handler class which will handle all SAX events fired by
 * SAXParser while reading a standardizer configuration.
 */
public class StandardizerSAXHandler extends DefaultHandler {

    /**
     * Says what the collected element text is for. DEFAULT means the text is not decoded.
     */
    private enum State {DEFAULT, CLEANTEMPLATE, GROUPDEFINITION, SALTDEFINITION, SOLVENTDEFINITION}
    private static final Logger logger = StandardizerLogger.getLogger();
    private final StandardizerConfiguration configuration;
    private final StandardizerActionFactory factory;
    private State state = State.DEFAULT;
    /**
     * The most recently created action. Group, salt, solvent and template data is attached to it
     * when those elements end.
     */
    private StandardizerAction lastProcessedStandardizerAction;
    private GroupDefinition lastGroup;
    private String lastSaltName;
    private Molecule lastSalt;
    private String lastSolventName;
    private Molecule lastSolvent;
    /**
     * XML token mapped to a simple class name, without the package.
     */
    private Map<String, String> classnameForXMLToken;
    private String path;
    /**
     * Read again at every start element, so it holds the format attribute of the latest element
     * and is null when that element has none.
     */
    private String format;
    /**
     * Templates collected until the enclosing Clean or Clean2D element ends.
     */
    private final List<Molecule> currentTemplates = new ArrayList<>();
    /**
     * Emptied at each start element and after decoding, so text from earlier elements is not
     * carried over.
     */
    private final StringBuilder elementText = new StringBuilder();

    /**
     * Default StandardizerConfiguration to be filled. The given
     * StandardizerConfiguration will be emptied (the calling of clear() method
     * is optional). Every found action configuration will be added to
     * configuration.
     * 
     * @param configuration default configuration
     */
    public StandardizerSAXHandler(StandardizerConfiguration configuration) {
        this(configuration, new StandardizerActionFactory());
    }

    /**
     * Default StandardizerConfiguration to be filled. The given
     * StandardizerConfiguration will be emptied (the calling of clear() method
     * is optional). Every found action configuration will be added to
     * configuration.
     * 
     * @param configuration the standardizer configuration to be filled
     * @param factory       standardizer actions will be built by the given
     *                      factory
     */
    public StandardizerSAXHandler(StandardizerConfiguration configuration, StandardizerActionFactory factory) {
        this.configuration = configuration;
        this.factory = factory;
        // The token map is built once from this factory.
        initializeMap(factory);
    }

    private synchronized void initializeMap(StandardizerActionFactory factory) {
        classnameForXMLToken = new HashMap<>();
        for (StandardizerAction action : factory.getAvailableStandardizerActions()) {
            for (String xmlToken : action.getDescriptor().getXMLTokens()) {
                if (xmlToken != null && !xmlToken.isEmpty()) {
                    // If two actions share an XML token, the one registered later wins.
                    classnameForXMLToken.put(xmlToken, getClassName(action.getClass()));
                }
            }
        }
    }

    private String getClassName(Class<?> target) {
        String className = target.getName();
        // Strips the package. For example, "x.y.Clean2DAction" becomes "Clean2DAction", and a name
        // without a dot is kept whole.
        int firstChar = className.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            className = className.substring(firstChar);
        }
        return className;
    }

    @Override
    public void startDocument() throws SAXException {
        // clear old stuff
        configuration.clear();
    }

    /**
     * Attribute names are lowercased, values are kept as they are, and "configPath" is added when
     * a path was set.
     */
    private Map<String, String> getParams(Attributes attributes) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            params.put(attributes.getQName(i).toLowerCase(), attributes.getValue(i));
        }
        if (path != null) {
            params.put("configPath", path);
        }
        return params;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        format = attributes.getValue("format");
        elementText.setLength(0);
        // Container elements create no action and leave the state unchanged.
        if ("Standardizer".equalsIgnoreCase(qName) || "StandardizerConfiguration".equalsIgnoreCase(qName) || "Actions".equalsIgnoreCase(qName)) {
            // do nothing
        }
        else if ("GroupDefinition".equalsIgnoreCase(qName)) {
            // Records the ID or abbreviation first, then switches the state, so that endElement
            // decodes the text as a definition.
            standardizerActionParameterStart(uri, localName, qName, attributes);
            state = State.GROUPDEFINITION;
        }
        else if ("SaltDefinition".equalsIgnoreCase(qName)) {
            standardizerActionParameterStart(uri, localName, qName, attributes);
            state = State.SALTDEFINITION;
        }
        else if ("SolventDefinition".equalsIgnoreCase(qName)) {
            standardizerActionParameterStart(uri, localName, qName, attributes);
            state = State.SOLVENTDEFINITION;
        }
        else if ("Template".equalsIgnoreCase(qName)) {
            // Only switches the state. The template text is decoded at the end of the element.
            state = State.CLEANTEMPLATE;
        }
        else {
            // Every other element name is treated as an action.
            state = State.DEFAULT;
            String name = qName.toLowerCase();
            String aromType = null;
            if ("action".equals(name)) {
                // Only the listed Act values rename the element; any other value leaves the name
                // "Action".
                String act = attributes.getValue("Act");
                if ("dehydrogenize".equalsIgnoreCase(act)) {
                    qName = "RemoveExplicitH";
                }
                else if ("aromatize".equalsIgnoreCase(act)) {
                    qName = "Aromatize";
                }
                else if ("aromatize:b".equalsIgnoreCase(act)) {
                    qName = "Aromatize";
                    // The aromatization type is put into the parameters later, after the
                    // attributes are read, so it overrides any Type attribute.
                    aromType = AromatizeAction.Type.BASIC.toString();
                }
                else if ("aromatize:l".equalsIgnoreCase(act)) {
                    qName = "Aromatize";
                    aromType = AromatizeAction.Type.LOOSE.toString();
                }
            }
            else if ("removal".equals(name) || "removefragment".equals(name)) {
                if ("rgroups".equalsIgnoreCase(attributes.getValue("Method"))
                        || "rgroups".equalsIgnoreCase(attributes.getValue("Measure"))) {
                    //handle old format of removal action for RGroups
                    qName = "RemoveRGroupDefinitions";
                }
            }
            else if ("absolutestereo".equals(name)) {
                String act = attributes.getValue("Act");
                String type = attributes.getValue("Type");
                // Clear in either Act or Type gives the remove action. Anything else, including no
                // attributes, gives the set action.
                if ("Clear".equalsIgnoreCase(act) || "Clear".equalsIgnoreCase(type)) {
                    qName = "RemoveAbsoluteStereo";
                }
                else {
                    qName = "SetAbsoluteStereo";
                }
            }
            else if ("clean".equals(name)) {
                // Only Dim="3" selects 3D. Otherwise 2D is used.
                if ("3".equalsIgnoreCase(attributes.getValue("Dim"))) {
                    qName = "Clean3D";
                }
                else {
                    qName = "Clean2D";
                }
            } else if ("sgroups".equals(name)) {
                String act = attributes.getValue("Act");
                // Expand is checked first and contract is the default.
                if ("Expand".equalsIgnoreCase(act)) {
                    qName = "ExpandSgroups";
                } else if ("Ungroup".equalsIgnoreCase(act)) {
                    qName = "UngroupSgroups";
                } else {
                    qName = "ContractSgroups";
                }
            }
            // The lookup uses qName with its original case. The legacy checks above ignore case,
            // but the token lookup does not.
            if (this.classnameForXMLToken.containsKey(qName)) {
                Map<String, String> params = getParams(attributes);
                if (aromType != null) {
                    params.put("type", aromType);
                }
                List<String> groups = parseGroups(params.get("groups"));
                // The groups attribute is used only for group membership and is not passed to the
                // action.
                params.remove("groups");
                lastProcessedStandardizerAction = factory.getStandardizerAction(classnameForXMLToken.get(qName), params);
                // A null from the factory is recorded as an invalid action instead of being added.
                if (lastProcessedStandardizerAction != null) {
                    configuration.addAction(lastProcessedStandardizerAction);
                    if (!groups.isEmpty()) {
                        configuration.addActionToGroups(groups, lastProcessedStandardizerAction);
                    }
                }
                else {
                    configuration.addAction(new InvalidStandardizerAction("Invalid standardizer action identifier found: " + qName));
                }
            }
            else {
                // An unknown element is recorded as an invalid action and parsing goes on.
                configuration.addAction(new InvalidStandardizerAction("Invalid standardizer action identifier found: " + qName));
            }
        }
    }

    /**
     * Null or empty input gives an empty list. "a, b" gives "a" and "b".
     */
    private List<String> parseGroups(String string) {
        List<String> result = new ArrayList<>();
        if (string != null && !string.isEmpty()) {
            String[] groups = string.split(",");
            for (String group : groups) {
                result.add(group.trim());
            }
        }
        return result;
    }

    private void standardizerActionParameterStart(String uri, String localName, String qName, Attributes attributes) {
        if ("GroupDefinition".equalsIgnoreCase(qName)) {
            lastGroup = new GroupDefinition();
            String abbreviation = attributes.getValue("abbr");
            // The abbreviation is set only when it is present and not empty.
            if (abbreviation != null && !abbreviation.isEmpty()) {
                lastGroup.setAbbreviation(abbreviation);
            }
        }
        else if ("SaltDefinition".equalsIgnoreCase(qName)) {
            this.lastSaltName = attributes.getValue("ID");
        }
        else if ("SolventDefinition".equalsIgnoreCase(qName)) {
            this.lastSolventName = attributes.getValue("ID");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Decoding happens at the end of any element while a non-default state holds, before the
        // element-specific handling below.
        if (state != State.DEFAULT) {
            decodeText(elementText.toString().trim());
            elementText.setLength(0);
        }
        if ("GroupDefinition".equalsIgnoreCase(qName)) {
            // A group whose molecule was never decoded is added by its abbreviation only. Both
            // casts require the last action to be a CreateGroupAction.
            if (lastGroup.getOriginal() == null) {
                ((CreateGroupAction) lastProcessedStandardizerAction).addGroup(lastGroup.getAbbreviation());
            }
            else {
                ((CreateGroupAction) lastProcessedStandardizerAction).addGroup(lastGroup);
            }
            lastGroup = null;
        }
        else if ("SaltDefinition".equalsIgnoreCase(qName)) {
            // A salt is added only when both its ID and its molecule exist. The ID is also stored
            // on the molecule, and the fields are reset either way.
            if (this.lastSalt != null && this.lastSaltName != null) {
                lastSalt.setProperty("ID", lastSaltName);
                ((StripSaltsAction) lastProcessedStandardizerAction).addSalt(lastSaltName, lastSalt);
            }
            this.lastSalt = null;
            this.lastSaltName = null;
        }
        else if ("SolventDefinition".equalsIgnoreCase(qName)) {
            // Same rule as for salts, and the last action must be a RemoveSolventsAction.
            if (this.lastSolvent != null && this.lastSolventName != null) {
                lastSolvent.setProperty("ID", lastSolventName);
                ((RemoveSolventsAction) lastProcessedStandardizerAction).addSolvent(lastSolventName, lastSolvent);
            }
            this.lastSolvent = null;
            this.lastSolventName = null;
        }
        else if ("Clean".equalsIgnoreCase(qName) || "Clean2D".equalsIgnoreCase(qName)) {
            // Templates can only have been collected while the last action was a Clean2DAction,
            // because decoding throws otherwise.
            if (!this.currentTemplates.isEmpty()) {
                ((Clean2DAction) lastProcessedStandardizerAction).setTemplates(currentTemplates.toArray(new Molecule[currentTemplates.size()]));
                // Cleared so that the next Clean element starts with no templates.
                this.currentTemplates.clear();
            }
        }
    }

    @Override
    public void characters(char[] characters, int offset, int length) throws SAXException {
        // SAX may deliver the text of one element in several chunks, so they are appended.
        elementText.append(characters, offset, length);
    }

    private void decodeText(String text) throws SAXException {
        // An element that holds only whitespace changes nothing.
        if (text.isEmpty()) {
            return;
        }
        switch (state) {
            case GROUPDEFINITION:
                if (text != null && !text.isEmpty() && lastGroup != null) {
                    try {
                        // Groups default to the "abbrevgroup" format and salts and solvents to
                        // "cxsmarts". Templates pass the format attribute through unchanged, even
                        // when it is null.
                        String currentFormat = format == null ? "abbrevgroup" : format;
                        lastGroup.setOriginal(ConfigurationIOUtility.decodeMolecule(text, currentFormat));
                    }
                    catch (IOException e) {
                        // After a decode failure the group keeps no molecule, so it is later added
                        // by abbreviation only.
                        logger.log(Level.SEVERE, "Molecule of create group action can not be recognized", e);
                    }
                }
                break;
            case SALTDEFINITION:
                if (text != null && !text.isEmpty()) {
                    try {
                        String currentFormat = format == null ? "cxsmarts" : format;
                        this.lastSalt = ConfigurationIOUtility.decodeMolecule(text, currentFormat);
                    }
                    catch (IOException e) {
                        // After a decode failure lastSalt stays null, so this salt is skipped when
                        // its element ends.
                        logger.log(Level.SEVERE, "Molecule of strip salts action can not be recognized", e);
                    }
                }
                break;
            case SOLVENTDEFINITION:
                if (text != null && !text.isEmpty()) {
                    try {
                        String currentFormat = format == null ? "cxsmarts" : format;
                        this.lastSolvent = ConfigurationIOUtility.decodeMolecule(text, currentFormat);
                    }
                    catch (IOException e) {
                        logger.log(Level.SEVERE, "Molecule of remove solvents action can not be recognized", e);
                    }
                }
                break;
            case CLEANTEMPLATE:
                if (this.lastProcessedStandardizerAction instanceof Clean2DAction) {
                    try {
                        currentTemplates.add(ConfigurationIOUtility.decodeMolecule(text, format));
                    }
                    catch (IOException e) {
                        logger.log(Level.SEVERE, "Molecule template of clean/clean2d action can not be recognized", e);
                    }
                }
                else {
                    // A template that does not follow a Clean2DAction aborts the whole parse with
                    // a SAXException.
                    throw new SAXException("Clean template can not be set for " + (this.lastProcessedStandardizerAction == null
                            ? "no action" : this.lastProcessedStandardizerAction.getDescriptor().getName()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the path of the loaded configuration.
     * 
     * @param path the loaded configurations path
     */
    public void setPath(String path) {
        // Must be called before parsing for "configPath" to reach the actions.
        this.path = path;
    }
}
