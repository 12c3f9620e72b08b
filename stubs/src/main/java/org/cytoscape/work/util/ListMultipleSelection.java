// Stand-in for Cytoscape's API (no registry serves it): only the members the plug-in calls.
package org.cytoscape.work.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a user may choose several of.
 */
public class ListMultipleSelection<T> {

	private final List<T> possibleValues;

	public ListMultipleSelection(List<T> values) {
		possibleValues = new ArrayList<>(values);
	}

	public List<T> getPossibleValues() {
		return possibleValues;
	}
}
