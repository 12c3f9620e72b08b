/*
 * Each call to variant builds one A>G record at a fresh position, with a genotype per given string
 * in child, father, mother order, and INFO attributes cadd_phred and gnomAD_aaf_all derived from
 * the cadd argument.
 */
package fr.belritix.sysbio.Gravity.API;

import fr.belritix.sysbio.Gravity.API.vcf.VcfVariant;

import htsjdk.variant.variantcontext.Allele;
import htsjdk.variant.variantcontext.Genotype;
import htsjdk.variant.variantcontext.GenotypeBuilder;
import htsjdk.variant.variantcontext.VariantContextBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds VcfVariant objects for the child, father and mother of a trio; a genotype is written
 * "GT" or "GT:DP" (depth 20 when not given), "./." for a missing call, null for no sample.
 */
public class TestVariants {

	public static final Patient CHILD = new Patient("child", "fam", "father", "mother", Patient.MALE, Patient.AFFECTED);
	public static final Patient FATHER = new Patient("father", "fam", null, null, Patient.MALE, Patient.UNAFFECTED);
	public static final Patient MOTHER = new Patient("mother", "fam", null, null, Patient.FEMALE, Patient.UNAFFECTED);
	private static final String[] SAMPLES = {"child", "father", "mother"};
	private static final Allele REF = Allele.create("A", true);
	private static final Allele ALT = Allele.create("G");
	/**
	 * Shared counter moved on by 10 before each variant, so the first one sits at 1010 and
	 * positions do not repeat within a run.
	 */
	private static int position = 1000;

	public static VcfVariant variant(String chrom, double cadd, String... gts) {
		List<Genotype> genotypes = new ArrayList<>();
		for (int i = 0; i < gts.length; i++) {
			// A null skips that sample but keeps the index, so later genotypes stay matched to
			// their names in SAMPLES.
			if (gts[i] == null) continue;
			String[] fields = gts[i].split(":");
			List<Allele> alleles = new ArrayList<>();
			// Splits on / or |; 1 becomes ALT, 0 REF, anything else a no-call.
			for (String a : fields[0].split("[/|]")) {
				alleles.add(a.equals("1") ? ALT : a.equals("0") ? REF : Allele.NO_CALL);
			}
			GenotypeBuilder gb = new GenotypeBuilder(SAMPLES[i], alleles).phased(fields[0].contains("|"));
			// Calls with a missing allele get no AD, DP, GQ or PL.
			if (!fields[0].contains(".")) {
				int dp = fields.length > 1 ? Integer.parseInt(fields[1]) : 20;
				// Half the depth per ALT allele, by integer division: depth 20 gives 0, 10 or 20
				// alternate reads for 0/0, 0/1, 1/1, and depth 15 HET gives 7.
				int alt = (int) (dp * alleles.stream().filter(ALT::equals).count() / 2);
				gb.AD(new int[] {dp - alt, alt}).DP(dp).GQ(60).PL(new int[] {0, 30, 300});
			}
			genotypes.add(gb.make());
		}
		position += 10;
		// gnomAD_aaf_all is cadd/1000, e.g. 0.02 for cadd 20.
		return new VcfVariant(new VariantContextBuilder("test", chrom, position, position, Arrays.asList(REF, ALT))
				.genotypes(genotypes).attribute("cadd_phred", cadd).attribute("gnomAD_aaf_all", cadd / 1000).make());
	}
}
