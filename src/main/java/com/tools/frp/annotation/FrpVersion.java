/*
 * Declares an empty annotation type with no members or retention settings.
 */
package com.tools.frp.annotation;

public @interface FrpVersion {
}
