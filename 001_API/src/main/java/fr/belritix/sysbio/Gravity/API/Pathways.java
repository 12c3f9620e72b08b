/*
 * Keeps an in-memory map from pathway names to sets of gene names, filled either from a bundled
 * tab-separated table by load or one pathway at a time through addPathway. The map is then queried
 * by pathway name or by gene. Both fillers merge into pathways that already exist instead of
 * replacing them.
 */
package fr.belritix.sysbio.Gravity.API;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Pathways {

	private HashMap<String,Set<String>> _pathways;
	
	public Pathways () {
		_pathways = new HashMap<String,Set<String>>();
	}
	
	/**
	 * Reads the table from the classpath; header cells from index 2 onward become pathway names
	 * and are merged with any pathways already present.
	 */
	@Deprecated
	public void load () {
		BufferedReader br = new BufferedReader(
				new InputStreamReader(
	                this.getClass().getResourceAsStream("/prepare_genes.tsv")));
		
		try {
			String line = br.readLine();
			
	    	String[] labels = line.split("\t");
	    	for (int i = 2; i < labels.length; i++) {
	    		if (_pathways.get(labels[i]) == null)
	    			_pathways.put(labels[i], new HashSet<String>());
	    	}
	    	
	    	while ((line = br.readLine()) != null) {
	    			String[] fields = line.split("\t");
	    			for (int i = 2; i < fields.length; i++)
	    				if (fields[i].equals("1")) // gene in fields[1] belongs to pathway labels[i]
	    		           	_pathways.get(labels[i]).add(fields[1]);
	    	}
					
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
		    try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addPathway (String name, Set<String> genes) {
		// On the first add, the caller's set itself is stored, so later changes to that set, and
		// later addAll merges into it, are shared with the caller.
		if (_pathways.get(name) == null)
			_pathways.put(name, genes);
		else
			_pathways.get(name).addAll(genes);
	}
	
	/**
	 * Unknown names are skipped, and the result is a fresh set, so changing it leaves the map
	 * intact.
	 */
	public Set<String> getGenes (List<String> pathwayNames) {
		HashSet<String> genes = new HashSet<String>();
		
		for (String pathway: pathwayNames)
			if (_pathways.get(pathway) != null)
				genes.addAll(_pathways.get(pathway));
		
		return genes;
	}
	
	public Set<String> getGenes (String pathwayName) {
		HashSet<String> genes = new HashSet<String>();
		
		if (_pathways.get(pathwayName) != null)
			genes.addAll(_pathways.get(pathwayName));
		
		return genes;
	}
	
	public Set<String> getPathwaysList() {
		// Returns the map's live key view, so removing a name from it also drops that pathway.
		return _pathways.keySet();
	}
	
	public Set<String> getPathwaysList(String gene) {
		Set<String> s = new HashSet<String>();
		
		// Scans every pathway, so the cost grows with the number of pathways.
		for (String p : _pathways.keySet())
			if (_pathways.get(p).contains(gene))
				s.add(p);
		
		return s;
	}

	public void removePathways(List<String> pathwayNames) {
		for (String pathway: pathwayNames)
			_pathways.remove(pathway);
	}

	@Override
	public String toString() {
		String s = "";
		for (String key : _pathways.keySet())
			s+=key+": " + _pathways.get(key).size()+"\n";
		return s;
	}
}
