// Stand-in for Cytoscape's API (no registry serves it): only the places the plug-in uses.
package org.cytoscape.application.swing;

/**
 * Where the desktop docks a CytoPanelComponent.
 */
public enum CytoPanelName {
	SOUTH, WEST
}
