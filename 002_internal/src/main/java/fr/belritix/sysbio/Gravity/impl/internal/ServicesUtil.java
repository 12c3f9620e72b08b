package fr.belritix.sysbio.Gravity.impl.internal;

import java.util.Properties;

import org.cytoscape.property.CyProperty;
import org.cytoscape.util.swing.IconManager;

/**
 * The plug-in's shared services, set by CyActivator when Cytoscape starts the plug-in.
 */
public class ServicesUtil {
	/**
	 * These are null until CyActivator.start runs; tests assign them directly.
	 */
	public static ControlPanel controlPanel;
	public static IconManager iconManager;
	public static CyProperty<Properties> gravityProperties;
}
