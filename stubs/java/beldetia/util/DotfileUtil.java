/*
 * Stand-in for the maker's beldetia.util.DotfileUtil (not served by any registry):
 * files in the user's settings folder, ~/.beldetia.
 */
package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DotfileUtil {

    private DotfileUtil() {
    }

    /** The user's settings folder, created when missing. */
    private static File getDotDir() {
        File dir = new File(System.getProperty("user.home"), ".beldetia");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The named file in the user's settings folder (a leading '/' of the name is dropped). */
    public static File getDotFile(String name) {
        String n = name;
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        return new File(getDotDir(), n);
    }

    /** Opens the named file of the user's settings folder. */
    public static InputStream open(String name) throws IOException {
        if (name == null) {
            throw new FileNotFoundException("no file name");
        }
        return new FileInputStream(getDotFile(name));
    }
}
