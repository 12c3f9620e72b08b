/*
 * Loads the cohort.csv test resource into a fresh CsvDatabase before each test and checks the
 * patients, the grouping of variants by symbol, alias or HGNC entry, impact ranking, filter
 * queries, trio counts and sorting. One test writes its own tab-separated file to check how AD and
 * DP columns turn into genotype strings, and that a missing file fails with an
 * UncheckedIOException wrapping FileNotFoundException. The expected names, counts and positions
 * depend on the rows of cohort.csv.
 */
package fr.belritix.sysbio.Gravity.API.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.GenotypeFilter;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.VariantFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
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
		// CsvDatabase takes a path, so the resource URL is turned into a file path.
		db = new CsvDatabase(new File(getClass().getResource("/cohort.csv").toURI()).getPath());
		db.load();
	}

	private static Set<String> names(Collection<Gene> genes) {
		// A TreeSet makes the assertions independent of gene order.
		return genes.stream().map(Gene::getName).collect(Collectors.toCollection(TreeSet::new));
	}

	private Patient patient(String name) {
		// get throws NoSuchElementException for an absent name, failing the test.
		return db.getPatients().stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	@Test
	public void loadsPatientsAndGenesBySymbolAliasOrNewName() {
		assertEquals(Arrays.asList("child", "father", "mother"), db.getPatients().stream().map(Patient::getName).collect(Collectors.toList()));
		assertEquals(7, db.numberOfVariants());
		// MECP2 and the withdrawn entry are found by getGene below yet are not in this set.
		assertEquals(new TreeSet<>(Arrays.asList("BRCA1", "CROCC", "LOC100288069", "SHANK3")), names(db.getGenesCarryingVariant()));
		Gene crocc = db.getGene("CROCC");
		assertEquals(4, crocc.numberOfVariants());
		assertEquals("1", crocc.getChrom());
		// The aliases appear joined by ", " as getAliases returns them.
		assertTrue(crocc.getDetails().contains("ROLT, KIAA0445"));
		assertEquals("X", db.getGene("MECP2").getChrom());
		// PROSAP2 is SHANK3's previous symbol
		assertEquals("PROSAP2", db.getGene("SHANK3").getVariants().get(0).getGene());
		// The older symbol on the variant gives no gene of its own.
		assertNull(db.getGene("PROSAP2"));
		assertTrue(db.getGene("LOC100288069").getDetails().contains("created because not in HGNC file"));
		assertTrue(db.getGene("A12M1~withdrawn").getDetails().contains("entry withdrawn"));
		assertTrue(db.getInfos().contains("<b>File: </b>cohort.csv<br/>"));
		assertTrue(db.getInfos().contains("<b>Nb genes: </b>4<br/><b>Nb variants: </b>7<br/><b>Nb patients: </b>3<br/>"));
	}

	@Test
	public void listsImpactsByRank() {
		// Ordered by impact rank, most severe first.
		assertEquals(Arrays.asList("frameshift_deletion", "stopgain", "nonsynonymous_SNV", "synonymous_SNV", "ncRNA_exonic", "intronic"),
				db.listVariantImpacts());
		assertEquals(Arrays.asList("frameshift_deletion", "stopgain"), db.getImpactsOfSeverity("HIGH"));
		Gene crocc = db.getGene("CROCC");
		assertEquals("stopgain", crocc.highestImpact(patient("child")));
		assertEquals("HIGH", crocc.highestImpactVariant(patient("child")).impactSeverity());
		assertEquals("nonsynonymous_SNV", crocc.highestImpact(patient("mother")));
		// Scores compare within 1e-6 since they pass through Float.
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
		// All three filters must pass: a Kaviar_AF value, a Func.refGene containing exon, and one
		// not equal to exonic.
		assertEquals(new TreeSet<>(Arrays.asList("LOC100288069")), names(db.getGenesCarryingVariant(text)));
		assertEquals(0, db.getGene("CROCC", Arrays.asList(new VariantFilter("Gene.refGene", "!=", "CROCC"))).numberOfFilteredVariants());
		assertEquals(3, db.getGene("CROCC", Arrays.asList(new VariantFilter("Kaviar_AF", "!=", "null"))).numberOfFilteredVariants());
		// An unknown name yields an empty gene, not null.
		assertEquals(0, db.getGene("NOTAGENE", severe).numberOfVariants());
	}

	@Test
	public void readsTheTrioFromTheCallsOfEachPatient() {
		Patient child = patient("child"), father = patient("father"), mother = patient("mother");
		Gene crocc = db.getGene("CROCC");
		// In order: de novo, paternal, maternal, homozygous, unknown.
		assertEquals(Arrays.asList(0, 1, 1, 1, 0), Arrays.asList(crocc.numberOfDeNovoFilteredVariants(child, father, mother),
				crocc.numberOfPaternalFilteredVariants(child, father, mother), crocc.numberOfMaternalFilteredVariants(child, father, mother),
				crocc.numberOfHomozygousFilteredVariants(child, father, mother), crocc.numberOfUnknownFilteredVariants(child, father, mother)));
		assertEquals(38.0, crocc.maxCaddFather(child, father, mother), 1e-6);
		assertEquals(1, db.getGene("SHANK3").numberOfDeNovoFilteredVariants(child, father, mother));

		// a HET filter on the child keeps her two HET calls; on the father too, only his HET one
		List<GenotypeFilter> het = Arrays.asList(new GenotypeFilter(GenotypeFilter.PROPERTY_GT, "=", "HET", null));
		// Positions keep the gene's variant order; strictness 2 drops the position where the
		// father is not HET.
		assertEquals(Arrays.asList(17248123, 17250456), positions(crocc.getFilteredVariants(child, father, het, 1)));
		assertEquals(Arrays.asList(17250456), positions(crocc.getFilteredVariants(child, father, het, 2)));
		// A patient missing from the file has no genotype, so the result is null.
		assertNull(crocc.getVariants().get(0).getPatientGenotype(new Patient("absent")));
	}

	private static List<Integer> positions(List<? extends Variant> variants) {
		return variants.stream().map(Variant::getPosition).collect(Collectors.toList());
	}

	@Test
	public void readsMissingSingleAndDeepCallsAndRefusesAMissingFile() throws Exception {
		File csv = File.createTempFile("calls", ".csv");
		csv.deleteOnExit();
		// The header ends with a tab so the patient AD and DP columns follow it.
		String header = "CHROM\tPOS\tREF\tALT\tFunc.refGene\tGene.refGene\tExonicFunc.refGene\tFunc.wgEncodeGencodeBasicV24\tExonicFunc.wgEncodeGencodeBasicV24\t";
		// Child rows: AD and DP both ".", then 9000,31000 of 40000, then 0,20 of 20; the father
		// has only DP 15 on the first row.
		Files.write(csv.toPath(), Arrays.asList(header + "child.AD\tchild.DP\tfather.AD\tfather.DP",
				"chr1\t17248123\tG\tA\texonic\tCROCC\tnonsynonymous_SNV\texonic\tnonsynonymous_SNV\t.\t.\t15\t15",
				"chr1\t17250456\tC\tT\texonic\tCROCC\tstopgain\texonic\tstopgain\t9000,31000\t40000\t12,10\t22",
				"chr1\t17255789\tA\tG\texonic\tCROCC\tstartgain\texonic\tstartgain\t0,20\t20\t11,9\t20"));
		db = new CsvDatabase(csv.getPath());
		db.load();
		List<? extends Variant> crocc = db.getGene("CROCC").getVariants();
		// Missing values read as 0/0, 31000 alternate of 40000 as 0/1, and all 20 alternate as
		// 1/1.
		assertEquals(Arrays.asList("0/0", "0/1", "1/1"), crocc.stream().map(v -> v.getPatientGenotype(patient("child"))).collect(Collectors.toList()));
		// A DP of 15 without AD reads as 0/0.
		assertEquals("0/0", crocc.get(0).getPatientGenotype(patient("father")));
		// an impact missing from the ranks comes last
		assertEquals(Arrays.asList("stopgain", "nonsynonymous_SNV", "startgain"), db.listVariantImpacts());

		try {
			// A missing file must throw, so reaching fail means the test is broken.
			new CsvDatabase(csv.getPath() + ".missing").load();
			fail();
		} catch (UncheckedIOException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void sortsVariantsWithMissingValuesLast() {
		Gene crocc = db.getGene("CROCC");
		crocc.sortBy("Kaviar_AF");
		// Ascending Kaviar_AF, with the variant that has no value last.
		assertEquals(Arrays.asList(17250456, 17248123, 17260012, 17255789), positions(crocc.getVariants()));
	}
}
