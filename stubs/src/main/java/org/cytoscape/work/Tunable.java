// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in uses.
package org.cytoscape.work;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the user sets in a generated form.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Tunable {
	String description() default "";
	String groups() default "";
}
