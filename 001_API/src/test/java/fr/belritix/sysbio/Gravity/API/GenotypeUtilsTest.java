/*
 * Checks the code GenotypeUtils.inheritance gives for a child's call from the child's genotype,
 * sex and chromosome and both parents' calls, and when nonMendelian and isDeNovo flag a call.
 * Codes are 0 de novo, 1 paternal, 2 maternal, 3 homozygous and -1 unknown; a null parent genotype
 * stands for a parent without a call.
 */
package fr.belritix.sysbio.Gravity.API;

import static fr.belritix.sysbio.Gravity.API.GenotypeUtils.inheritance;
import static fr.belritix.sysbio.Gravity.API.GenotypeUtils.isDeNovo;
import static fr.belritix.sysbio.Gravity.API.GenotypeUtils.nonMendelian;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GenotypeUtilsTest {

	private static final int MALE = Patient.MALE;
	private static final int FEMALE = Patient.FEMALE;

	@Test
	public void inheritanceOnAutosomes() {
		assertEquals(1, inheritance("0/1", MALE, "chr1", "0/1", "0/0"));
		// A phased 0|1 counts like 0/1; a HOMALT mother with a HOMREF father gives maternal.
		assertEquals(2, inheritance("0|1", FEMALE, "chr1", "0/0", "1/1"));
		assertEquals(0, inheritance("0/1", MALE, "chr1", "0/0", "0/0"));
		assertEquals(3, inheritance("1/1", MALE, "chr1", "0/1", "0/1"));
		// Both parents HET could each have given the allele, so the code is -1.
		assertEquals(-1, inheritance("0/1", MALE, "chr1", "0/1", "0/1"));
		// an unknown father may have passed either allele
		assertEquals(1, inheritance("0/1", MALE, "chr1", null, "0/0"));
		// a HOMALT child of a HOMREF father got an allele from the mother
		assertEquals(2, inheritance("1/1", MALE, "chr1", "0/0", "0/1"));
		assertEquals(0, inheritance("1/1", MALE, "chr1", "0/0", "0/0"));
	}

	@Test
	public void inheritanceOnSexAndMitochondrialChromosomes() {
		// For a son on chrX only the mother is read: HET mother gives maternal, HOMREF mother de
		// novo, and a missing mother unknown whatever the father's call.
		assertEquals(2, inheritance("1/1", MALE, "chrX", "0/0", "0/1"));
		assertEquals(0, inheritance("1/1", MALE, "chrX", "0/0", "0/0"));
		assertEquals(-1, inheritance("1/1", MALE, "chrX", "1/1", null));
		// chrY gives paternal for a son, and in the next case for a daughter too.
		assertEquals(1, inheritance("1/1", MALE, "chrY", "1/1", "0/0"));
		assertEquals(1, inheritance("0/1", FEMALE, "chrY", "0/1", "0/0"));
		// a female X follows the autosomal rules
		assertEquals(1, inheritance("0/1", FEMALE, "chrX", "1/1", "0/0"));
		// chrMT gives maternal when the mother is HOMALT and unknown when only the father is.
		assertEquals(2, inheritance("1/1", FEMALE, "chrMT", "0/0", "1/1"));
		assertEquals(-1, inheritance("1/1", MALE, "chrMT", "1/1", "0/0"));
	}

	@Test
	public void nonMendelianAndDeNovo() {
		assertTrue(nonMendelian("0/1", MALE, "chr1", "0/0", "0/0"));
		assertFalse(nonMendelian("0/1", MALE, "chr1", "0/1", "0/0"));
		assertTrue(nonMendelian("1/1", MALE, "chr1", "0/1", "0/0"));
		assertTrue(nonMendelian("1/1", MALE, "chrX", "1/1", "0/0"));
		assertFalse(nonMendelian("1/1", MALE, "chrX", "0/0", "0/1"));
		// a HOMREF son on chrX, or child on chrMT, is explained unless the mother is HOMALT
		assertFalse(nonMendelian("0/0", MALE, "chrX", "0/0", "0/0"));
		assertFalse(nonMendelian("0/0", FEMALE, "chrMT", "0/1", "0/1"));
		assertTrue(nonMendelian("0/0", MALE, "chrX", "0/0", "1/1"));
		// isDeNovo takes child, father, mother: a phased 0|0 parent counts as HOMREF, a missing
		// father gives false, and a HOMREF child is not de novo.
		assertTrue(isDeNovo("0/1", "0/0", "0|0"));
		assertFalse(isDeNovo("0/1", null, "0/0"));
		assertFalse(isDeNovo("0/0", "0/0", "0/0"));
	}
}
