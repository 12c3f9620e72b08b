package fr.belritix.sysbio.Gravity.impl.internal;

import static org.junit.Assert.assertArrayEquals;

import fr.belritix.sysbio.Gravity.impl.internal.utils.TextIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.felix.framework.Felix;
import org.cytoscape.standin.CytoscapeDesktop;
import org.cytoscape.util.swing.IconManager;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the plug-in as the desktop does: CyActivator on an embedded Felix framework that serves
 * an IconManager, with the given folder as the user's home.
 */
public class TestHost {

	public static Framework start(File home) throws Exception {
		// This changes user.home for the whole JVM, and every later test in it sees the new value.
		// It must come before the activator starts, because the settings reader looks there while
		// being constructed.
		System.setProperty("user.home", home.getPath());
		Map<String, String> config = new HashMap<>();
		// A new storage folder per start keeps any cache from an earlier run out.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Framework framework = new Felix(config);
		framework.start();
		// This must come before the activator starts, since a service missing at that point makes
		// getService throw.
		framework.getBundleContext().registerService(IconManager.class, new CytoscapeDesktop.FontAwesomeIconManager(), null);
		new CyActivator().start(framework.getBundleContext());
		return framework;
	}

	/**
	 * Fails unless the icon paints the text as a TextIcon with this font and colour would.
	 */
	public static void assertPaints(String text, Font font, Color color, JComponent component, Icon actual) {
		TextIcon expected = new TextIcon(component, text);
		expected.setFont(font);
		expected.setForeground(color);
		assertArrayEquals(text, pixels(expected), pixels(actual));
	}

	private static int[] pixels(Icon icon) {
		// BufferedImage rejects a zero width or height, so an empty icon becomes 1x1. Images of
		// different sizes give arrays of different lengths and fail the comparison.
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(new JLabel(), g, 0, 0);
		g.dispose();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
}
