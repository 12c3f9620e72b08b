/*
 * Registers the plug-in with Cytoscape when the bundle starts: a gravity.props property reader
 * first, then the control and legend panels.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import java.util.Properties;

import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.property.CyProperty;
import org.cytoscape.service.util.AbstractCyActivator;
import org.cytoscape.util.swing.IconManager;
import org.osgi.framework.BundleContext;

/**
 * Cytoscape starts the plug-in here: the settings of gravity.props, the shared services, and the
 * control and legend panels.
 */
public class CyActivator extends AbstractCyActivator {

	@Override
	public void start(BundleContext bc) {
		PropertiesReader propertiesReader = new PropertiesReader("Gravity", "gravity.props");
		Properties propertiesReaderProps = new Properties();
		// The cyPropertyName entry names the property file that this CyProperty service is
		// registered for.
		propertiesReaderProps.setProperty("cyPropertyName", "gravity.props");
		registerService(bc, propertiesReader, CyProperty.class, propertiesReaderProps);

		// The shared static fields are filled before the panels are built and registered; the
		// control panel stays reachable there for the rest of the plug-in.
		ServicesUtil.gravityProperties = propertiesReader;
		ServicesUtil.iconManager = getService(bc, IconManager.class);
		ServicesUtil.controlPanel = new ControlPanel();
		registerService(bc, ServicesUtil.controlPanel, CytoPanelComponent.class, new Properties());

		LegendPanel legendPanel = new LegendPanel();
		legendPanel.setName("Legend");
		registerService(bc, legendPanel, CytoPanelComponent.class, new Properties());
	}
}
