// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.application.swing;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A panel that a plug-in registers as a service for the desktop to dock.
 */
public interface CytoPanelComponent {
	Component getComponent();
	CytoPanelName getCytoPanelName();
	String getTitle();
	Icon getIcon();
}
