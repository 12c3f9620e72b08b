package fr.belritix.sysbio.Gravity.API.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.VariantFilter;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class CsvDatabaseTest {

	private CsvDatabase db;

	@Before
	public void load() throws Exception {
		db = new CsvDatabase(new File(getClass().getResource("/cohort.csv").toURI()).getPath());
		db.load();
	}

	private static Set<String> names(Collection<Gene> genes) {
		return genes.stream().map(Gene::getName).collect(Collectors.toCollection(TreeSet::new));
	}

	private Patient patient(String name) {
		return db.getPatients().stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	@Test
	public void loadsPatientsAndGenesBySymbolAliasOrNewName() {
		assertEquals(Arrays.asList("child", "father", "mother"), db.getPatients().stream().map(Patient::getName).collect(Collectors.toList()));
		assertEquals(7, db.numberOfVariants());
		assertEquals(new TreeSet<>(Arrays.asList("BRCA1", "CROCC", "LOC100288069", "SHANK3")), names(db.getGenesCarryingVariant()));
		Gene crocc = db.getGene("CROCC");
		assertEquals(4, crocc.numberOfVariants());
		assertEquals("1", crocc.getChrom());
		assertTrue(crocc.getDetails().contains("ROLT, KIAA0445"));
		assertEquals("X", db.getGene("MECP2").getChrom());
		// PROSAP2 is SHANK3's previous symbol
		assertEquals("PROSAP2", db.getGene("SHANK3").getVariants().get(0).getGene());
		assertNull(db.getGene("PROSAP2"));
		assertTrue(db.getGene("LOC100288069").getDetails().contains("created because not in HGNC file"));
		assertTrue(db.getGene("A12M1~withdrawn").getDetails().contains("entry withdrawn"));
		assertTrue(db.getInfos().contains("<b>File: </b>cohort.csv<br/>"));
		assertTrue(db.getInfos().contains("<b>Nb genes: </b>4<br/><b>Nb variants: </b>7<br/><b>Nb patients: </b>3<br/>"));
	}

	@Test
	public void listsImpactsByRank() {
		assertEquals(Arrays.asList("frameshift_deletion", "stopgain", "nonsynonymous_SNV", "synonymous_SNV", "ncRNA_exonic", "intronic"),
				db.listVariantImpacts());
		assertEquals(Arrays.asList("frameshift_deletion", "stopgain"), db.getImpactsOfSeverity("HIGH"));
		Gene crocc = db.getGene("CROCC");
		assertEquals("stopgain", crocc.highestImpact(patient("child")));
		assertEquals("HIGH", crocc.highestImpactVariant(patient("child")).impactSeverity());
		assertEquals("nonsynonymous_SNV", crocc.highestImpact(patient("mother")));
		assertEquals(38.0, crocc.maxcadd(patient("child")), 1e-6);
	}

	@Test
	public void selectsGenesByFiltersAndPatient() {
		List<Filter> severe = Arrays.asList(new VariantFilter("CADD_phred", ">=", "30"));
		assertEquals(new TreeSet<>(Arrays.asList("CROCC", "SHANK3")), names(db.getGenesCarryingVariant(severe)));
		assertEquals(new TreeSet<>(Arrays.asList("CROCC")), names(db.getGenesCarryingVariant(patient("father"), severe)));
		assertEquals(new TreeSet<>(Arrays.asList("BRCA1", "CROCC")), names(db.getGenesCarryingVariant(patient("mother"))));
		// "!= null" drops missing values; text compares exactly or by containment
		List<Filter> text = Arrays.asList(new VariantFilter("Kaviar_AF", "!=", "null"), new VariantFilter("Func.refGene", "contains", "exon"),
				new VariantFilter("Func.refGene", "!=", "exonic"));
		assertEquals(new TreeSet<>(Arrays.asList("LOC100288069")), names(db.getGenesCarryingVariant(text)));
		assertEquals(0, db.getGene("CROCC", Arrays.asList(new VariantFilter("Gene.refGene", "!=", "CROCC"))).numberOfFilteredVariants());
		assertEquals(3, db.getGene("CROCC", Arrays.asList(new VariantFilter("Kaviar_AF", "!=", "null"))).numberOfFilteredVariants());
		assertEquals(0, db.getGene("NOTAGENE", severe).numberOfVariants());
	}

	@Test
	public void sortsVariantsWithMissingValuesLast() {
		Gene crocc = db.getGene("CROCC");
		crocc.sortBy("Kaviar_AF");
		List<Integer> positions = crocc.getVariants().stream().map(Variant::getPosition).collect(Collectors.toList());
		assertEquals(Arrays.asList(17250456, 17248123, 17260012, 17255789), positions);
	}
}
