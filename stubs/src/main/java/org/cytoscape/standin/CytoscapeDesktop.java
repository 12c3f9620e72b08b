// Stand-in for the Cytoscape desktop (no registry serves it): it only starts a plug-in and shows
// its panels.
package org.cytoscape.standin;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;
import org.cytoscape.util.swing.IconManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Starts an embedded Felix framework, registers an IconManager serving FontAwesome, starts the
 * activator named by the first argument with the framework's BundleContext, and shows every
 * registered CytoPanelComponent in one window, placed by its CytoPanelName and titled by getTitle.
 */
public class CytoscapeDesktop {

	/**
	 * The FontAwesome 4.7 font of the font-awesome webjar.
	 */
	public static class FontAwesomeIconManager implements IconManager {

		private final Font font;

		public FontAwesomeIconManager() {
			try (InputStream in = getClass().getResourceAsStream("/META-INF/resources/webjars/font-awesome/4.7.0/fonts/fontawesome-webfont.ttf")) {
				font = Font.createFont(Font.TRUETYPE_FONT, in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (FontFormatException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Font getIconFont(float size) {
			return font.deriveFont(size);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: CytoscapeDesktop <activator class name>");
			System.exit(2);
		}
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new Felix(config);
		framework.start();
		BundleContext bc = framework.getBundleContext();
		bc.registerService(IconManager.class, new FontAwesomeIconManager(), null);
		// The activator is built by reflection from its class name and started on the framework's
		// own BundleContext, instead of being installed and started as an OSGi bundle, the way the
		// Cytoscape desktop runs an app.
		BundleActivator activator = (BundleActivator) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		SwingUtilities.invokeAndWait(() -> {
			try {
				activator.start(bc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			show(bc);
		});
	}

	private static void show(BundleContext bc) {
		JFrame frame = new JFrame("Cytoscape desktop (stand-in)");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Map<CytoPanelName, JTabbedPane> places = new EnumMap<>(CytoPanelName.class);
		try {
			for (ServiceReference<CytoPanelComponent> reference : bc.getServiceReferences(CytoPanelComponent.class, null)) {
				CytoPanelComponent panel = bc.getService(reference);
				places.computeIfAbsent(panel.getCytoPanelName(), name -> new JTabbedPane())
						.addTab(panel.getTitle(), panel.getIcon(), panel.getComponent());
			}
		} catch (InvalidSyntaxException e) {
			throw new IllegalStateException(e);
		}
		places.forEach((name, tabs) -> frame.add(tabs, name == CytoPanelName.WEST ? BorderLayout.WEST : BorderLayout.SOUTH));
		frame.add(new JPanel(), BorderLayout.CENTER);
		frame.setSize(1200, 850);
		frame.setVisible(true);
	}
}
