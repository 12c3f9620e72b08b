/*
 * Loads the pathway data and checks lookups both ways: genes per pathway, the union over several
 * pathways with unknown names ignored, and pathways per gene.
 */
package fr.belritix.sysbio.Gravity.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class PathwaysTest {

	@SuppressWarnings("deprecation")
	@Test
	public void loadsGenesPerPathway() {
		Pathways pathways = new Pathways();
		pathways.load();
		assertEquals(new HashSet<>(Arrays.asList("synapse", "chromatin", "cilium")), pathways.getPathwaysList());
		// The union of two pathways; the name "unknown" adds nothing and raises no error.
		assertEquals(new HashSet<>(Arrays.asList("SHANK3", "MECP2", "CROCC")), pathways.getGenes(Arrays.asList("synapse", "cilium", "unknown")));
		assertEquals(new HashSet<>(Arrays.asList("CHD8", "MECP2")), pathways.getGenes("chromatin"));
		assertEquals(new HashSet<>(Arrays.asList("synapse", "chromatin")), pathways.getPathwaysList("MECP2"));
		assertTrue(pathways.getGenes("unknown").isEmpty());
	}
}
