/*
 * Checks VariantFilter and GenotypeFilter against variants built by TestVariants, where the first
 * genotype given belongs to the child. Each assertion builds a fresh filter through passes or
 * genotypePasses and tests one variant.
 */
package fr.belritix.sysbio.Gravity.API;

import static fr.belritix.sysbio.Gravity.API.TestVariants.CHILD;
import static fr.belritix.sysbio.Gravity.API.TestVariants.variant;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterTest {

	private static boolean passes(Variant v, String property, String operator, String value) {
		return new VariantFilter(property, operator, value).passFilter(v);
	}

	private static boolean genotypePasses(Variant v, String property, String operator, String value) {
		// The fourth argument is the patient whose call is read; CHILD is the first sample in
		// TestVariants.
		return new GenotypeFilter(property, operator, value, CHILD).passFilter(v);
	}

	@Test
	public void variantFilterComparesNumbersAndMissingValues() {
		// cadd_phred is 20.0; the child's call is HET at the default depth 20.
		Variant v = variant("chr1", 20.0, "0/1");
		assertTrue(passes(v, "cadd_phred", ">=", "20"));
		assertFalse(passes(v, "cadd_phred", "<=", "19.5"));
		assertFalse(passes(v, "cadd_phred", "!=", "20"));
		assertTrue(passes(v, "cadd_phred", "=", "20"));
		// an operator outside the five rejects, a value that is not a number lets the variant pass
		assertFalse(passes(v, "cadd_phred", ">", "1"));
		assertTrue(passes(v, "cadd_phred", ">=", "high"));
		// numbers never contain text
		assertFalse(passes(v, "cadd_phred", "contains", "2"));
	}

	@Test
	public void genotypeFilterReadsTheCallDepthAndQuality() {
		// Depth 12 gives 6 reference and 6 alternate reads, and TestVariants sets GQ 60 for every
		// call.
		Variant het = variant("chr1", 1, "0/1:12");
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_GT, "=", "HET"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_GT, "=", "HOMALT"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_GT, "=", "HOMREF"));
		// An unrecognised genotype name lets the variant pass.
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_GT, "=", "typo"));
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_DP, ">=", "12"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_DP, "!=", "12"));
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_GQ, "<=", "60"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_GQ, ">=", "61"));
		// an unknown depth operator falls through to the quality checks
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_DP, "<", "61"));
		// An unknown property rejects the variant.
		assertFalse(genotypePasses(het, "unknown property", "=", "1"));
	}

	@Test
	public void genotypeFilterBoundsTheAlleleRatio() {
		// Depth 20 HET gives 10 alternate of 20 reads, a ratio of 0.5: above 0.3, below 0.6.
		Variant het = variant("chr1", 1, "0/1:20");
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_MIN_RATIO_HET, "=", "0.3"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_MIN_RATIO_HET, "=", "0.6"));
		assertTrue(genotypePasses(het, GenotypeFilter.PROPERTY_MAX_RATIO_HET, "=", "0.6"));
		assertFalse(genotypePasses(het, GenotypeFilter.PROPERTY_MAX_RATIO_HET, "=", "0.3"));
		Variant homalt = variant("chr1", 1, "1/1:20");
		// HOMALT gives all 20 reads alternate, a ratio of 1.0.
		assertTrue(genotypePasses(homalt, GenotypeFilter.PROPERTY_MIN_RATIO_HET, "=", "0.6"));
		assertFalse(genotypePasses(homalt, GenotypeFilter.PROPERTY_MAX_RATIO_HET, "=", "1.1"));
		// for a HOMREF call the minimal ratio is a ceiling on the alternative reads
		Variant homref = variant("chr1", 1, "0/0:20");
		// HOMREF gives 0 alternate of 20 reads.
		assertTrue(genotypePasses(homref, GenotypeFilter.PROPERTY_MIN_RATIO_HET, "=", "0.1"));
	}
}
