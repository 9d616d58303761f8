/*
 * Stand-in for the maker's beldetia.formats.MFileFormat (not served by any registry):
 * the description of a molecule file format (its name, description and file name extensions).
 */
package beldetia.formats;

public class MFileFormat {
    private final String name;
    private final String description;
    private final String[] extensions;

    MFileFormat(String name, String description, String... extensions) {
        this.name = name;
        this.description = description;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }
}
