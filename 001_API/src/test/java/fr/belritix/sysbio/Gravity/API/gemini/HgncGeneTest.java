/*
 * Puts ten trio variants into one HgncGene and checks how it sorts them by inheritance for the
 * child, given the father and mother. It also checks how variant filters and genotype filters
 * narrow those groups. TestVariants.variant takes the chromosome, the position and then the child,
 * father and mother genotypes in that order. In these fixtures each CADD value asserted equals the
 * position of the variant it comes from. setUp rebuilds the gene before every test, so filters set
 * in one test never reach another.
 */
package fr.belritix.sysbio.Gravity.API.gemini;

import static fr.belritix.sysbio.Gravity.API.TestVariants.CHILD;
import static fr.belritix.sysbio.Gravity.API.TestVariants.FATHER;
import static fr.belritix.sysbio.Gravity.API.TestVariants.MOTHER;
import static fr.belritix.sysbio.Gravity.API.TestVariants.variant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.GenotypeFilter;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.VariantFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class HgncGeneTest {

	/**
	 * Lists of one affected patient and of both parents, for the overloads that take groups of
	 * patients.
	 */
	private static final List<Patient> AFFECTED = Collections.singletonList(CHILD);
	private static final List<Patient> PARENTS = Arrays.asList(FATHER, MOTHER);

	private HgncGene gene;
	private Variant deNovo, paternal, paternalHomalt, maternal, homozygous, unknown, notCarried, fatherMissing,
			recessiveFatherHomalt, recessiveFatherHomref;

	@Before
	public void setUp() {
		gene = new HgncGene();
		gene.setGene("CROCC");
		deNovo = add(variant("chr1", 30, "0/1", "0/0", "0/0"));
		paternal = add(variant("chr1", 20, "0/1", "0/1:5", "0/0"));
		paternalHomalt = add(variant("chr1", 25, "0/1", "1/1", "0/0"));
		maternal = add(variant("chr1", 15, "0/1", "0/0", "0/1"));
		homozygous = add(variant("chr1", 10, "1/1", "0/1", "0/1"));
		unknown = add(variant("chr1", 5, "0/1:8", "0/1", "0/1"));
		notCarried = add(variant("chr1", 40, "0/0", "0/1", "0/0"));
		fatherMissing = add(variant("chr1", 35, "0/1", "./.", "0/0"));
		recessiveFatherHomalt = add(variant("chr1", 12, "1/1", "1/1", "0/1"));
		recessiveFatherHomref = add(variant("chr1", 11, "1/1", "0/0", "0/1"));
	}

	private Variant add(Variant v) {
		gene.addVariant(v);
		return v;
	}

	private void filter(Filter... filters) {
		gene.setFilters(Arrays.asList(filters));
	}

	@Test
	public void trioCountsAndCaddByInheritance() {
		assertEquals(1, gene.numberOfDeNovoFilteredVariants(CHILD, FATHER, MOTHER));
		// paternal and paternalHomalt, whose higher CADD gives the 25 asserted by maxCaddFather.
		assertEquals(2, gene.numberOfPaternalFilteredVariants(CHILD, FATHER, MOTHER));
		assertEquals(2, gene.numberOfMaternalFilteredVariants(CHILD, FATHER, MOTHER));
		assertEquals(2, gene.numberOfHomozygousFilteredVariants(CHILD, FATHER, MOTHER));
		// unknown and fatherMissing; fatherMissing at 35 gives the maxCaddUnknown asserted below.
		assertEquals(2, gene.numberOfUnknownFilteredVariants(CHILD, FATHER, MOTHER));
		assertEquals(30.0, gene.maxCaddDeNovo(CHILD, FATHER, MOTHER), 1e-6);
		assertEquals(25.0, gene.maxCaddFather(CHILD, FATHER, MOTHER), 1e-6);
		assertEquals(15.0, gene.maxCaddMother(CHILD, FATHER, MOTHER), 1e-6);
		// The 12 shows that recessiveFatherHomalt is counted among the homozygous variants.
		assertEquals(12.0, gene.maxCaddHomalt(CHILD, FATHER, MOTHER), 1e-6);
		assertEquals(35.0, gene.maxCaddUnknown(CHILD, FATHER, MOTHER), 1e-6);
		assertEquals(0.005, gene.minMAF(CHILD, FATHER, MOTHER), 1e-9);
		assertTrue(gene.hasDeNovoMutations(CHILD, FATHER, MOTHER));
		// assertSame: the very instance added in setUp comes back.
		assertSame(deNovo, gene.highestImpactVariant(CHILD));
		// Over the variants the child carries, the highest CADD is 35 from fatherMissing;
		// notCarried at 40 is left out, the child being 0/0 there.
		assertEquals(35.0, gene.maxcadd(CHILD), 1e-6);

		filter(new VariantFilter("cadd_phred", ">=", "20"));
		// CADD >= 20 keeps positions 30, 20, 25 and 35 in the order they were added, not sorted by
		// position, and notCarried is again left out.
		assertEquals(Arrays.asList(deNovo, paternal, paternalHomalt, fatherMissing), gene.getFilteredVariants(CHILD));
		assertEquals(0, gene.numberOfMaternalFilteredVariants(CHILD, FATHER, MOTHER));
		// With no matching variant the maximum is null rather than 0.
		assertNull(gene.maxCaddMother(CHILD, FATHER, MOTHER));
		assertNull(gene.highestImpactVariant(new Patient("nobody")));
		gene.clearFilters();
		// Clearing restores all ten, notCarried included, since this count takes no patient.
		assertEquals(10, gene.numberOfFilteredVariants());
	}

	@Test
	public void genotypeFiltersFollowTheStrictness() {
		List<GenotypeFilter> depth = Collections.singletonList(new GenotypeFilter(GenotypeFilter.PROPERTY_DP, ">=", "10", null));
		// The counts fall from 9 to 8 to 6 as the strictness argument rises from 0 to 2.
		assertEquals(9, gene.getFilteredVariants(CHILD, FATHER, depth, 0).size());
		assertEquals(8, gene.getFilteredVariants(CHILD, FATHER, depth, 1).size());
		List<? extends Variant> both = gene.getFilteredVariants(CHILD, FATHER, depth, 2);
		assertEquals(6, both.size());
		// paternal and unknown are the two variants written with :5 and :8, below the threshold of
		// 10; fatherMissing has no father call at all.
		assertTrue(!both.contains(paternal) && !both.contains(unknown) && !both.contains(fatherMissing));
		assertEquals(35.0, gene.maxcadd(CHILD, depth), 1e-6);
		// A null father is accepted.
		assertTrue(gene.carryAFilteredVariant(CHILD, null, depth, 2));
	}

	@Test
	public void sharedModelRejectsCarrierOrUncalledParents() {
		// fatherMissing passes only when not strict, since its father is uncalled.
		assertEquals(Arrays.asList(deNovo, fatherMissing), gene.getFilteredVariants(AFFECTED, PARENTS, null, false));
		assertEquals(Arrays.asList(deNovo), gene.getFilteredVariants(AFFECTED, PARENTS, null, true));
		List<GenotypeFilter> depth = Collections.singletonList(new GenotypeFilter(GenotypeFilter.PROPERTY_DP, ">=", "25", null));
		// Raising the depth threshold to 25 leaves no shared variant.
		assertTrue(!gene.carryAFilteredVariant(AFFECTED, PARENTS, depth, true));
	}

	@Test
	public void recessiveModelNeedsCarrierParentsWhenStrict() {
		// recessiveFatherHomalt is never kept, its father being 1/1 too; recessiveFatherHomref,
		// with a 0/0 father, falls away in strict mode.
		assertEquals(Arrays.asList(homozygous, recessiveFatherHomref), gene.getFilteredRecessiveVariants(AFFECTED, PARENTS, null, false));
		assertEquals(Arrays.asList(homozygous), gene.getFilteredRecessiveVariants(AFFECTED, PARENTS, null, true));
		// With only the mother listed, strict mode succeeds, as she is 0/1 at every variant where
		// the child is 1/1.
		assertTrue(gene.carryAFilteredRecessiveVariant(AFFECTED, Collections.singletonList(MOTHER), null, true));
	}

	@Test
	public void compoundHeterozygousNeedsTwoOrigins() {
		// Strict mode keeps the variants that came from one parent each; paternalHomalt is left
		// out.
		assertEquals(Arrays.asList(paternal, maternal), gene.getCompoundHomozygousVariants(AFFECTED, PARENTS, null, true));
		// Non-strict mode also takes deNovo, unknown and fatherMissing.
		assertEquals(Arrays.asList(deNovo, paternal, maternal, unknown, fatherMissing),
				gene.getCompoundHomozygousVariants(AFFECTED, PARENTS, null, false));

		// paternal and unknown: the father carries both, and only one came from one parent alone
		filter(new VariantFilter("cadd_phred", "<=", "20"), new VariantFilter("cadd_phred", "!=", "15"));
		assertTrue(!gene.carryCompoundHomozygousVariants(AFFECTED, PARENTS, null, false));
		assertTrue(!gene.carryCompoundHomozygousVariants(AFFECTED, PARENTS, null, true));
		// With only the mother listed, the same two variants count as a compound pair.
		assertTrue(gene.carryCompoundHomozygousVariants(AFFECTED, Collections.singletonList(MOTHER), null, false));
	}
}
