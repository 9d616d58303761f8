/*
 * Stand-in for the maker's beldetia.util.abbrevgroup.AbbrevGroupStorage (not served by any
 * registry): the store of abbreviated groups read from a class path resource, one group a line,
 * ABBR<TAB>SMILES with * marking the attachment point ('#' starts a comment line).
 */
package beldetia.util.abbrevgroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbbrevGroupStorage {
    private final String resourcePath;
    private boolean userAbbreviationsAllowed;
    private Map<String, String> groups;
    private Thread preload;

    /** @param resourcePath class path resource of the group definitions */
    public AbbrevGroupStorage(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setUserAbbreviationsAllowed(boolean allowed) {
        this.userAbbreviationsAllowed = allowed;
    }

    public void prepareLoading() {
        preload = new Thread(this::getAbbrevGroups, "abbrevgroup preload");
    }

    public void startPreload() {
        preload.start();
    }

    public void joinPreload() throws InterruptedException {
        preload.join();
    }

    /** The groups in the order of the resource: abbreviation to SMILES with * at the attachment point. */
    public synchronized Map<String, String> getAbbrevGroups() {
        if (groups == null) {
            Map<String, String> read = new LinkedHashMap<String, String>();
            InputStream in = AbbrevGroupStorage.class.getResourceAsStream(resourcePath);
            if (in == null) {
                throw new UncheckedIOException(new IOException("No abbreviated groups at " + resourcePath));
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t");
                    if (!line.startsWith("#") && parts.length == 2) {
                        read.put(parts[0].trim(), parts[1].trim());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            groups = read;
        }
        return groups;
    }
}
