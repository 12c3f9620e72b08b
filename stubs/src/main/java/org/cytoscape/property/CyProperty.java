// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.property;

/**
 * A set of settings registered as a service.
 */
public interface CyProperty<P> {
	P getProperties();

	/**
	 * Where the settings are kept.
	 */
	enum SavePolicy {
		CONFIG_DIR
	}
}
