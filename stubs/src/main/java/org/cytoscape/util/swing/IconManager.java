// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.util.swing;

import java.awt.Font;

/**
 * Serves the desktop's icon font, whose glyphs the plug-in draws as text.
 */
public interface IconManager {
	Font getIconFont(float size);
}
