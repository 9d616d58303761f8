package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.util.DotfileUtil;

import com.beldetia.common.annotations.PublicAPI;

/**
 * StandardizerConfigurationReader class is responsible for translating actions
 * from action Strings and configuration files.
 * 
 * 
 */
@PublicAPI
public interface StandardizerConfigurationReader {
    /**
     * Path to user specific standard configuration XML file.
     */
    public static final String USER_STANDARDIZERS_CONFIG_PATH = DotfileUtil.getDotFile("/standardizers.xml").
            getAbsolutePath();

    /**
     * Path to standard configuration XML file.
     */
    public static final String DEFAULT_STANDARDIZERS_CONFIG_PATH =
            "/beldetia/standardizer/resource/default.xml";

    /**
     * Get parsed standardizer configuration.
     * @return standardizer configuration
     */
    StandardizerConfiguration getConfiguration();

    /**
     * 
     * @param path the parsed configuration's filepath
     */
    void setPath(String path);
}
