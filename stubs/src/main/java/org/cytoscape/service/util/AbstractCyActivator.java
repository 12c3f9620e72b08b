// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.service.util;

import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A plug-in's activator: gets and registers services through the OSGi BundleContext.
 */
public abstract class AbstractCyActivator implements BundleActivator {

	protected <S> S getService(BundleContext bc, Class<S> serviceClass) {
		ServiceReference<S> reference = bc.getServiceReference(serviceClass);
		if (reference == null) throw new IllegalStateException("no service " + serviceClass.getName());
		return bc.getService(reference);
	}

	protected void registerService(BundleContext bc, Object service, Class<?> serviceClass, Properties props) {
		Hashtable<String, Object> dictionary = new Hashtable<>();
		props.forEach((key, value) -> dictionary.put(key.toString(), value));
		bc.registerService(serviceClass.getName(), service, dictionary);
	}

	/**
	 * This does nothing here, while Cytoscape's activator unregisters the services it registered.
	 */
	@Override
	public void stop(BundleContext bc) {
	}
}
