/*
 * Wraps a set of pathway names in a Cytoscape multiple-selection tunable so a task dialog can list
 * them under the group "Pathway/Genes".
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.cytoscape.work.Tunable;
import org.cytoscape.work.util.ListMultipleSelection;

public class PathwayContext {

	
	@Tunable(description="", groups="Pathway/Genes")
	public ListMultipleSelection<String> pathways;
	
	public PathwayContext(Set<String> pathwayNames){
		
		// With a null set, pathways stays null.
		if(pathwayNames != null){
			ArrayList<String> ls = new ArrayList<String>(pathwayNames);
			// The set is copied to a list and sorted so the dialog shows names alphabetically.
			Collections.sort(ls);
			pathways = new ListMultipleSelection<String>(ls);
			System.out.println("pathways in memory "+ls.size());
		}
	
	}
	
}
