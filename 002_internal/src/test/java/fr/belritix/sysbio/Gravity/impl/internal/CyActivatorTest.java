/*
 * Starts the plug-in with a user settings file already in place, then checks what the activator
 * registered: the control panel docked WEST, a Legend panel docked SOUTH, the FontAwesome icon
 * manager stored in ServicesUtil, and one CyProperty. That CyProperty must merge the user file
 * over the defaults.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;
import org.cytoscape.property.CyProperty;
import org.cytoscape.standin.CytoscapeDesktop;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class CyActivatorTest {

	@Test
	public void startRegistersPanelsAndReadsSettings() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		File config = new File(home, "CytoscapeConfiguration");
		config.mkdirs();
		// Written before start, because the settings are read when the activator starts.
		Files.write(new File(config, "gravity.props").toPath(), "Gravity.settings.BAMserver=http://localhost:8080/%CHR%\n".getBytes());
		Framework framework = TestHost.start(home);
		try {
			BundleContext bc = framework.getBundleContext();
			// Keyed by place, so a second panel at the same place would replace the first.
			Map<CytoPanelName, CytoPanelComponent> panels = new TreeMap<>();
			for (ServiceReference<CytoPanelComponent> reference : bc.getServiceReferences(CytoPanelComponent.class, null)) {
				CytoPanelComponent panel = bc.getService(reference);
				panels.put(panel.getCytoPanelName(), panel);
			}
			assertSame(ServicesUtil.controlPanel, panels.get(CytoPanelName.WEST));
			assertTrue(panels.get(CytoPanelName.SOUTH) instanceof LegendPanel);
			assertEquals("Legend", panels.get(CytoPanelName.SOUTH).getTitle());
			assertTrue(ServicesUtil.iconManager instanceof CytoscapeDesktop.FontAwesomeIconManager);

			@SuppressWarnings("unchecked")
			CyProperty<Properties> registered = bc.getService(bc.getServiceReference(CyProperty.class));
			assertSame(ServicesUtil.gravityProperties, registered);
			Properties settings = registered.getProperties();
			assertEquals("http://localhost:8080/%CHR%", settings.get("Gravity.settings.BAMserver"));
			// Not in the user file, so this value comes from the defaults, which the user file
			// does not erase.
			assertEquals("CADD", settings.get("Gravity.settings.DeleteriousnessName"));
		} finally {
			// Stops the framework even when an assertion fails, so later tests can start their
			// own.
			framework.stop();
			framework.waitForStop(5000);
		}
	}
}
