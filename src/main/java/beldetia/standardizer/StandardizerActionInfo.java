/*
 * Runtime-retained annotation that StandardizerActionDescriptor reads to fill a new descriptor;
 * members holding several values are comma-separated, and license names the license that
 * isLicensed checks.
 */
package beldetia.standardizer;

import com.beldetia.common.annotations.PublicAPI;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@PublicAPI
public @interface StandardizerActionInfo {
	/**
	 * License value that isLicensed accepts without consulting LicenseManager.
	 */
	String NO_LICENSE_REQUIRED = "no license";

	String name() default "Unnamed";

	String helpText() default "";

	String description() default "No description";

	String iconPath() default "";

	String actionStringToken() default "";

	String tags() default "";

	String xmlToken() default "";

	String editorClassName()default "";

	String license() default "Standardizer";
}
