// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings read from the propFileName resource on the class path, then overridden by
 * CytoscapeConfiguration/propFileName in the user's home when that file exists.
 */
public abstract class AbstractConfigDirPropsReader implements CyProperty<Properties> {

	private final Properties properties = new Properties();

	public AbstractConfigDirPropsReader(String name, String propFileName, SavePolicy savePolicy) {
		File userFile = new File(new File(System.getProperty("user.home"), "CytoscapeConfiguration"), propFileName);
		try (InputStream defaults = getClass().getResourceAsStream("/" + propFileName)) {
			// name and savePolicy are ignored here, while Cytoscape's reader keeps both.
			if (defaults != null) properties.load(defaults);
			if (userFile.isFile()) {
				try (InputStream in = new FileInputStream(userFile)) {
					properties.load(in);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Properties getProperties() {
		return properties;
	}
}
