/*
 * Loads the trio.vcf test resource into a fresh VcfDatabase before every test. It checks the
 * samples, the progress events, the genes grouped by symbol, the typed CSQ and INFO values, the
 * genotypes and the ranking of impacts. The listener is added before load so that it records every
 * event, each as done/size.
 */
package fr.belritix.sysbio.Gravity.API.vcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.VariantFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class VcfDatabaseTest {

	private VcfDatabase db;
	private Patient child, father, mother;
	/**
	 * Filled only by the listener; JUnit makes a new test instance per method, so it starts empty
	 * each time.
	 */
	private List<String> progress = new ArrayList<>();

	@Before
	public void load() throws Exception {
		db = new VcfDatabase(new File(getClass().getResource("/trio.vcf").toURI()).getPath());
		db.addDatabaseListener((event, done, size) -> progress.add(done + "/" + size));
		db.load();
		// Patients come back in the order child, father, mother, as the first test asserts.
		child = db.getPatients().get(0);
		father = db.getPatients().get(1);
		mother = db.getPatients().get(2);
	}

	private static List<String> names(List<Gene> genes) {
		return genes.stream().map(Gene::getName).sorted().collect(Collectors.toList());
	}

	@Test
	public void loadsSamplesRecordsAndGenesBySymbol() {
		assertEquals(Arrays.asList("child", "father", "mother"), db.getPatients().stream().map(Patient::getName).collect(Collectors.toList()));
		// Four events, counted from 0/3 up to 3/3.
		assertEquals(Arrays.asList("0/3", "1/3", "2/3", "3/3"), progress);
		assertEquals(7, db.numberOfVariants());
		// Records without a gene symbol are gathered under the name ".".
		assertEquals(Arrays.asList(".", "CROCC", "MECP2", "SHANK3"), names(db.getGenesCarryingVariant()));
		assertEquals(4, db.getGene("CROCC").numberOfVariants());
		assertTrue(db.getInfos().contains("<b>CSQ fields: </b>Allele, Consequence, IMPACT, SYMBOL, Feature, HGVSc, HGVSp, CANONICAL<br/>"));

		db.reload(null, null);
		assertEquals(7, db.numberOfVariants());
		// reload fires the same four events again; they are appended because the listener stays
		// registered.
		assertEquals(Arrays.asList("0/3", "1/3", "2/3", "3/3", "0/3", "1/3", "2/3", "3/3"), progress);
	}

	@Test
	public void readsCsqAndInfoFieldsByTheirHeader() {
		List<? extends Variant> crocc = db.getGene("CROCC").getVariants();
		Variant missense = crocc.get(0), stop = crocc.get(1), synonymous = crocc.get(2);
		// the entry of highest IMPACT is kept over a later canonical one of lower impact
		assertEquals("missense_variant", missense.impact());
		assertEquals("MODERATE", missense.impactSeverity());
		// among entries of the same impact, the canonical one is kept
		assertEquals("ENSP00000364691.5:p.Arg101Ter", stop.getObject("CSQ_HGVSp"));
		assertEquals("YES", stop.getObject("CSQ_CANONICAL"));
		// a single CSQ entry is read as it is
		assertEquals("ENSP00000364691.5:p.Leu168%3D", synonymous.getObject("CSQ_HGVSp"));
		// A CSQ_ key that is not among the CSQ fields of the header reads as ".".
		assertEquals(".", missense.getObject("CSQ_unknown"));

		// DB is a flag: true where present, false where absent.
		assertEquals(true, missense.getObject("DB"));
		assertEquals(false, stop.getObject("DB"));
		// Each INFO value takes its declared type: AF as Double, DP as Integer, cadd_phred as
		// Float.
		assertEquals(0.33, (Double) missense.getObject("AF"), 1e-9);
		assertEquals(57, missense.getObject("DP"));
		assertEquals(24.1f, missense.getObject("cadd_phred"));
		// Compared as the text 12.5, so no conversion between float and double enters the check.
		assertEquals("12.5", db.getGene(".").getVariants().get(0).getObject("cadd_phred").toString());
		// The symbol-less variant also has "." as its impact.
		assertEquals(".", db.getGene(".").getVariants().get(0).impact());
		assertTrue(missense.getHTMLtooltip(child, father, mother).contains("HGVSp: ENSP00000364691.5:p.Gly34Ser<br>"));
		assertTrue(db.listFrequencyAttributes().containsAll(Arrays.asList("AF", "gnomAD_aaf_all")));
		assertTrue(db.listPathoAttributes().contains("cadd_phred"));
	}

	@Test
	public void readsPhasedAndUnphasedGenotypes() {
		List<? extends Variant> crocc = db.getGene("CROCC").getVariants();
		assertEquals("0/1", crocc.get(0).getPatientGenotype(child));
		assertEquals("0/0", crocc.get(0).getPatientGenotype(mother));
		assertEquals("1/1", crocc.get(2).getPatientGenotype(child));
		// The phase separator is kept: this record's child call is 0|1.
		assertEquals("0|1", crocc.get(1).getPatientGenotype(child));
		Variant noCsq = db.getGene(".").getVariants().get(0);
		assertEquals("1|1", noCsq.getPatientGenotype(child));
		assertEquals("1|0", noCsq.getPatientGenotype(father));
		assertEquals("./.", noCsq.getPatientGenotype(mother));
		// getPatient gives the sample's whole colon-joined field string, not only the call.
		assertEquals("G/A:12,10:22:70:.", crocc.get(0).getPatient(father));
		// a sample without allelic depths
		assertEquals("T/T:.:20:50:.", db.getGene("MECP2").getVariants().get(0).getPatient(child));
	}

	@Test
	public void ranksImpactsAndSelectsGenes() {
		// Impacts are listed from most severe to least, with "." last.
		assertEquals(Arrays.asList("frameshift_variant", "stop_gained", "missense_variant", "synonymous_variant", "intron_variant", "."),
				db.listVariantImpacts());
		// Only the two HIGH impacts, in the same order.
		assertEquals(Arrays.asList("frameshift_variant", "stop_gained"), db.getImpactsOfSeverity("HIGH"));
		assertEquals(Arrays.asList(".", "CROCC"), names(db.getGenesCarryingVariant(father)));
		List<Filter> severe = Collections.singletonList(new VariantFilter("cadd_phred", ">=", "30"));
		// The CADD >= 30 filter narrows the child's genes to CROCC and SHANK3 and leaves the
		// father none.
		assertEquals(Arrays.asList("CROCC", "SHANK3"), names(db.getGenesCarryingVariant(child, severe)));
		assertEquals(Arrays.asList(), names(db.getGenesCarryingVariant(father, severe)));
		// stop_gained outranks the child's missense_variant in CROCC.
		assertEquals("stop_gained", db.getGene("CROCC").highestImpact(child));
	}
}
