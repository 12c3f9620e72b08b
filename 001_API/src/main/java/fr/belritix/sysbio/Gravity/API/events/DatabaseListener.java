/*
 * Callback for progress reports that name an event with progress out of size.
 */
package fr.belritix.sysbio.Gravity.API.events;

import java.util.EventListener;

public interface DatabaseListener extends EventListener {
	public void progressChanged(String event,int progress,int size);
}
