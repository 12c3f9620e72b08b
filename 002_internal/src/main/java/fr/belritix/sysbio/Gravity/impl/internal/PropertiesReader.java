/*
 * A Cytoscape property reader for a named properties file that lives in the configuration
 * directory and is saved back there.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import org.cytoscape.property.AbstractConfigDirPropsReader;
import org.cytoscape.property.CyProperty;

class PropertiesReader extends AbstractConfigDirPropsReader {

	public PropertiesReader(final String name, final String propFileName) {
		super(name, propFileName, CyProperty.SavePolicy.CONFIG_DIR);
	}

	
	
}
