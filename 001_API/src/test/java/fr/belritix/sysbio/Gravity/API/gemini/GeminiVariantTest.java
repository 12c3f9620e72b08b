/*
 * Builds one GeminiVariantMetadata from pairs of column name and SQL type, then installs it
 * through the static GeminiVariant.setMetadata before any variant is made. It then checks typed
 * reads, the derived position and impact ranking. It also checks how each patient's genotype
 * string is recoded into allele indices of ref A and alt G.
 */
package fr.belritix.sysbio.Gravity.API.gemini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.belritix.sysbio.Gravity.API.Patient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GeminiVariantTest {

	@Test
	public void readsTypedAttributesAndRecodesGenotypes() throws Exception {
		GeminiVariantMetadata metadata = new GeminiVariantMetadata();
		String[][] columns = {{"chrom", "TEXT"}, {"start", "INTEGER"}, {"ref", "VARCHAR"}, {"alt", "TEXT"}, {"type", "TEXT"},
				{"impact", "TEXT"}, {"qual", "REAL"}, {"cadd_scaled", "FLOAT"}, {"is_exonic", "BOOL"}};
		for (short i = 0; i < columns.length; i++) {
			metadata.addAttribute(columns[i][0], i, columns[i][1]);
		}
		// ref is declared VARCHAR yet is counted with the four TEXT columns chrom, alt, type and
		// impact, giving 5.
		assertEquals(5, metadata.getSize(GeminiVariantMetadata.TYPE_TEXT));
		GeminiVariant.setMetadata(metadata);

		GeminiVariant missense = variant("missense_variant");
		GeminiVariant stop = variant("stop_gained");
		Patient het = new Patient("het"), homalt = new Patient("homalt"), homref = new Patient("homref"), nocall = new Patient("nocall");
		Map<Patient, GeminiGenotype> gts = new HashMap<>();
		gts.put(het, new GeminiGenotype("A/G:7,4:11:53.5:."));
		gts.put(homalt, new GeminiGenotype("G|G:0,9:9:40:."));
		gts.put(homref, new GeminiGenotype("A/A:10,0:10:60:."));
		gts.put(nocall, new GeminiGenotype("./.:0,0:0:0:."));
		missense.setGenotypes(gts);

		assertEquals("chr1", missense.getObject("chrom"));
		assertEquals(99, missense.getObject("start"));
		// The position is start plus one: the stored 99 yields 100.
		assertEquals(100, missense.getPosition());
		assertEquals(25.5f, missense.getObject("cadd_scaled"));
		assertEquals(true, missense.getObject("is_exonic"));
		assertFalse(missense.isCNV());
		// A lower impactPriority marks the more severe impact, so stop_gained ranks before
		// missense_variant.
		assertTrue(stop.impactPriority() < missense.impactPriority());

		assertEquals("0/1", missense.getPatientGenotype(het));
		// The phase separator is kept: G|G becomes 1|1, G being the alt allele.
		assertEquals("1|1", missense.getPatientGenotype(homalt));
		assertEquals("0/0", missense.getPatientGenotype(homref));
		assertEquals("./.", missense.getPatientGenotype(nocall));
		// A patient with no entry in the map gives null, not a no-call.
		assertNull(missense.getPatientGenotype(new Patient("absent")));
		// The raw string comes back with its fourth field cut to an integer: 53.5 is shown as 53.
		assertEquals("A/G:7,4:11:53:.", missense.getPatient(het));
		// two carriers among four genotyped patients
		assertEquals(0.5, missense.cohortFrequency(), 1e-9);

		// a genotype string first seen after getGT was called, and a haploid call
		Patient phased = new Patient("phased"), haploid = new Patient("haploid");
		// setGenotypes is not called again, so the assertions below rely on the variant reading
		// the very map it was given.
		gts.put(phased, new GeminiGenotype("A|G:5,5:10:50:."));
		gts.put(haploid, new GeminiGenotype("G:0,6:6:40:."));
		assertEquals("0|1", missense.getPatientGenotype(phased));
		// A one-allele call G is recoded to the single index 1.
		assertEquals("1", missense.getPatientGenotype(haploid));
	}

	/**
	 * Every variant made here is the same chr1 A>G SNP at start 99 with CADD 25.5, so any two
	 * differ only by impact.
	 */
	private static GeminiVariant variant(String impact) throws Exception {
		GeminiVariant v = new GeminiVariant();
		v.setTextAttribute("chrom", "chr1");
		v.setIntegerAttribute("start", 99);
		v.setTextAttribute("ref", "A");
		v.setTextAttribute("alt", "G");
		v.setTextAttribute("type", "snp");
		v.setTextAttribute("impact", impact);
		v.setFloatAttribute("qual", 50f);
		v.setFloatAttribute("cadd_scaled", 25.5f);
		v.setBooleanAttribute("is_exonic", true);
		return v;
	}
}
