package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class of the actions modifying S-groups. The S-groups named in the comma-separated
 * exclude list ("exclude" parameter) are left untouched.
 */
@PublicAPI
public abstract class AbstractSgroupAction extends AbstractStandardizerAction {

    public static final String EXCLUDE = "Exclude";

    /** the changes of the current standardization */
    protected Changes changes;

    protected AbstractSgroupAction(final Map<String, String> params) {
        super(params);
        if (params != null && params.get(EXCLUDE.toLowerCase()) != null) {
            setExcludeString(params.get(EXCLUDE.toLowerCase()));
        }
    }

    /**
     * Splits a comma-separated list of group names.
     *
     * @param names the comma-separated names
     * @return the trimmed names, or null if there are none
     */
    protected List<String> parseGroupNames(final String names) {
        if (names == null || names.trim().isEmpty()) {
            return null;
        }
        final List<String> result = new ArrayList<String>();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                result.add(name.trim());
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * @return the comma-separated names of the S-groups to exclude
     */
    public abstract String getExcludeString();

    /**
     * @param excludeString the comma-separated names of the S-groups to exclude
     */
    public abstract void setExcludeString(String excludeString);
}
