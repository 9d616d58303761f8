/*
 * Describes one standardizer action class. The constructor reads its StandardizerActionInfo
 * annotation into a name, help text, description, icon path, comma-split token and tag arrays, an
 * editor class name and a license, and setters can later change most of these. Every setter fires
 * a PropertyChangeEvent under the matching public property-name constant through one
 * PropertyChangeSupport, so listeners registered through the add methods see each change. The icon
 * is built on demand from the icon path, resolved against the action class, and isLicensed
 * combines the stored license with LicenseManager. clone gives the copy its own listener support
 * and a fresh icon.
 */
package beldetia.standardizer;

import beldetia.license.LicenseManager;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

@PublicAPI
public class StandardizerActionDescriptor implements Cloneable {

    /**
     * Property names that the setters pass to firePropertyChange; a listener registered for a
     * single property must use one of these exact strings.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String HELP_TEXT = "helpText";
    public static final String DESCRIPTION = "description";
    public static final String ACTIONSTRING_TOKEN = "actionStringToken";
    public static final String XML_TOKEN = "xmlToken";
    public static final String ICON_PATH = "iconPath";
    public static final String TAGS = "tags";
    public static final String EDITOR_CLASS_NAME = "editorClassName";

    private String id;
    private String name;
    /**
     * The token and tag arrays start empty for an unannotated class; for an annotated class the
     * constructor replaces them with the comma-split annotation values.
     */
    private String[] actionStringTokens = new String[0];
    private String[] xmlTokens = new String[0];
    private String[] tags = new String[0];
    private String description;
    private String helpText;
    /**
     * Defaults for an unannotated class. An annotated class keeps this icon path only when its
     * iconPath is blank, but it always takes editorClassName from the annotation, whose default is
     * an empty string.
     */
    private String iconPath = "/beldetia/standardizer/actions/icons/blank24.png";
    private String editorClassName = "beldetia.standardizer.editors.DefaultStandardizerEditor";

    /**
     * Built by getIcon; setIconPath and clone set iconIsDirty so that the next getIcon call
     * rebuilds the icon from the current path.
     */
    private Icon icon = null;

    private boolean iconIsDirty = true;

    /**
     * Stays null for an unannotated class, and isLicensed treats null as needing no license.
     */
    private String license = null;

    /**
     * Not final because clone replaces it with a support whose event source is the copy.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Base for resolving the icon resource path in createIconFromPath.
     */
    private final Class<? extends StandardizerAction> actionClass;

    public StandardizerActionDescriptor(Class<? extends StandardizerAction> standardizerActionClass)
            throws IllegalArgumentException {
        // Rejected before any field is set, so actionClass is never null.
        if (standardizerActionClass == null) {
            throw new IllegalArgumentException("Standardizer action class must not be null");
        }
        this.actionClass = standardizerActionClass;
        // Without the annotation, every field keeps its declared default and license stays null.
        if (standardizerActionClass.isAnnotationPresent(StandardizerActionInfo.class)) {
            StandardizerActionInfo info =
                    standardizerActionClass.getAnnotation(StandardizerActionInfo.class);
            this.name = info.name();
            this.helpText = info.helpText();
            this.description = info.description();
            // A blank or whitespace-only iconPath keeps the default icon path; a non-blank value
            // is stored untrimmed.
            if ((info.iconPath() != null) && !info.iconPath().trim().isEmpty()) {
                this.iconPath = info.iconPath();
            }
            // String.split drops trailing empty strings but keeps leading and inner ones, and it
            // does not trim. The default "" gives [""] (length 1, not empty), "a,b" gives
            // ["a","b"], "a, b" gives ["a"," b"] and "a," gives ["a"].
            this.actionStringTokens = info.actionStringToken().split(",");
            this.xmlTokens = info.xmlToken().split(",");
            this.tags = info.tags().split(",");
            this.editorClassName = info.editorClassName();
            // The annotation default is "Standardizer", so an annotated class needs that license
            // unless it names another one or NO_LICENSE_REQUIRED.
            this.license = info.license();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this descriptor without
     * firing an event.
     */
    public String[] getActionStringTokens() {
        return actionStringTokens;
    }

    public String[] getXMLTokens() {
        return xmlTokens;
    }

    public String getDescription() {
        return description;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String[] getTags() {
        return tags;
    }

    public void setId(String id) {
        String old = this.id;
        this.id = id;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same id twice notifies listeners once.
        support.firePropertyChange(ID, old, id);
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        support.firePropertyChange(NAME, old, name);
    }

    public void setActionStringTokens(String... actionStringTokens) {
        String[] old = this.actionStringTokens;
        this.actionStringTokens = actionStringTokens;
        // Arrays are compared by reference. An event fires whenever a different array is passed,
        // even one with identical contents, and none fires if the same array instance is passed
        // back.
        support.firePropertyChange(ACTIONSTRING_TOKEN, old, actionStringTokens);
    }

    public void setXMLTokens(String... xmlTokens) {
        String[] old = this.xmlTokens;
        this.xmlTokens = xmlTokens;
        support.firePropertyChange(XML_TOKEN, old, xmlTokens);
    }

    public void setTags(String... tags) {
        String[] old = this.tags;
        this.tags = tags;
        support.firePropertyChange(TAGS, old, tags);
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        support.firePropertyChange(DESCRIPTION, old, description);
    }

    public void setHelpText(String helpText) {
        String old = this.helpText;
        this.helpText = helpText;
        support.firePropertyChange(HELP_TEXT, old, helpText);
    }

    public void setIconPath(String iconPath) {
        String old = this.iconPath;
        this.iconPath = iconPath;
        // Marks the icon for rebuilding from the new path on the next getIcon call.
        iconIsDirty = true;
        support.firePropertyChange(ICON_PATH, old, iconPath);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * The named variant delivers only events with that property name, such as NAME; the unnamed
     * variant below receives every property.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public int hashCode() {
        // Hashes the description, help text, icon path and each token and tag in order. It leaves
        // out id and name, but equals compares every field used here, so equal descriptors still
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((helpText == null) ? 0 : helpText.hashCode());
        result = prime * result + ((iconPath == null) ? 0 : iconPath.hashCode());
        // Elements are folded in one by one, so order matters: tags {"a","b"} and {"b","a"}
        // generally hash differently.
        if (actionStringTokens != null) {
            for (String token : actionStringTokens) {
                result = prime * result + token.hashCode();
            }
        }

        if (xmlTokens != null) {
            for (String token : xmlTokens) {
                result = prime * result + token.hashCode();
            }
        }

        if (tags != null) {
            for (String tag : tags) {
                result = prime * result + tag.hashCode();
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain descriptor.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StandardizerActionDescriptor other = (StandardizerActionDescriptor) obj;
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (helpText == null) {
            if (other.helpText != null) {
                return false;
            }
        } else if (!helpText.equals(other.helpText)) {
            return false;
        }
        if (iconPath == null) {
            if (other.iconPath != null) {
                return false;
            }
        } else if (!iconPath.equals(other.iconPath)) {
            return false;
        }
        // id and name take part in equality but not in hashCode.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }

        // Arrays are compared element by element in order, so separately built arrays with the
        // same contents count as equal. editorClassName, license and icon are not compared.
        if (actionStringTokens == null) {
            if (other.actionStringTokens != null) {
                return false;
            }
        } else {
            if (actionStringTokens.length != other.actionStringTokens.length) {
                return false;
            }
            for (int i = 0; i < actionStringTokens.length; i++) {
                if (!actionStringTokens[i].equals(other.actionStringTokens[i])) {
                    return false;
                }
            }
        }

        if (xmlTokens == null) {
            if (other.xmlTokens != null) {
                return false;
            }
        } else {
            if (xmlTokens.length != other.xmlTokens.length) {
                return false;
            }
            for (int i = 0; i < xmlTokens.length; i++) {
                if (!xmlTokens[i].equals(other.xmlTokens[i])) {
                    return false;
                }
            }
        }

        if (tags == null) {
            if (other.tags != null) {
                return false;
            }
        } else {
            if (tags.length != other.tags.length) {
                return false;
            }
            for (int i = 0; i < tags.length; i++) {
                if (!tags[i].equals(other.tags[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Includes hashCode, so two descriptors that differ only in id or name print the same hash
        // value.
        return "StandardizerDescriptor [getName()=" + getName() + ", getHelpText()="
                + getHelpText() + ", getDescription()=" + getDescription() + ", getIconPath()="
                + getIconPath() + ", hashCode()=" + hashCode() + "]";
    }

    public Icon getIcon() {
        // Rebuilds the icon when none exists yet or when setIconPath or clone has marked the path
        // dirty.
        if (icon == null || iconIsDirty) {
            icon = createIconFromPath(getIconPath());
        }
        return icon;
    }

    private Icon createIconFromPath(String iconPath) {
        Icon icon;
        // In a headless environment no image is loaded; instead a 24 by 24 icon that paints
        // nothing is returned, so callers can still use its size.
        if (GraphicsEnvironment.isHeadless()) {
            icon = new Icon() {

                @Override
                public void paintIcon(final Component c, final Graphics g, final int x,
                        final int y) {
                }

                @Override
                public int getIconWidth() {
                    return 24;
                }

                @Override
                public int getIconHeight() {
                    return 24;
                }
            };
        } else {
            // Class.getResource resolves a path that starts with "/", like the default blank24.png
            // path, from the classpath root, and resolves any other path relative to the action
            // class's package.
            URL url = actionClass.getResource(iconPath);
            if (url != null) {
                icon = new ImageIcon(url);
            } else {
                // A missing resource yields a fully transparent 24 by 24 image rather than null,
                // so every branch returns a non-null icon.
                BufferedImage image =
                        new BufferedImage(24, 24, BufferedImage.TYPE_4BYTE_ABGR);
                icon = new ImageIcon(image);
            }
        }
        return icon;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    public void setEditorClassName(String editorClassName) {
        String oldValue = getEditorClassName();
        this.editorClassName = editorClassName;
        support.firePropertyChange(EDITOR_CLASS_NAME, oldValue, editorClassName);
    }

    public boolean isLicensed() {
        // The checks short-circuit in order. A null or empty license, or the NO_LICENSE_REQUIRED
        // marker, counts as licensed without asking LicenseManager; any other value, including the
        // default "Standardizer", goes to LicenseManager.isLicensed.
        return license == null
                || license.isEmpty()
                || StandardizerActionInfo.NO_LICENSE_REQUIRED.equals(license)
                || LicenseManager.isLicensed(license);
    }

    @Override
    public StandardizerActionDescriptor clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the token and tag arrays with
        // this descriptor; only the support and the icon state are replaced.
        StandardizerActionDescriptor clone = (StandardizerActionDescriptor) super.clone();
        // A fresh support makes the copy the event source and gives it none of the original's
        // listeners, so a change to one never notifies the other's listeners.
        clone.support = new PropertyChangeSupport(clone);
        // Forces the copy to build its own icon on its first getIcon call.
        clone.icon = null;
        clone.iconIsDirty = true;
        clone.editorClassName = this.editorClassName;
        return clone;
    }
}
