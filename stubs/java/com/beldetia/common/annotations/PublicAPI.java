/*
 * Stand-in for the maker's com.beldetia.common.annotations.PublicAPI (not served by any
 * registry): marks the public programming interface.
 */
package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicAPI {
}
