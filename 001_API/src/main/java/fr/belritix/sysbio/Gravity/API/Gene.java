/*
 * Contract for a gene that holds its variants, CNVs and annotations and answers questions about
 * them for one patient, for a child with parents, or for groups of affected and unaffected
 * patients. It also holds Filter objects through setFilters, getFilters and clearFilters, next to
 * the methods named for filtered variants. Where a signature takes GenotypeFilter lists, they are
 * passed with each call.
 */
package fr.belritix.sysbio.Gravity.API;

import java.util.List;

public interface Gene {
	public String getName();
	/**
	 * Variants and CNVs share the Variant type, and GenotypeFilter tells them apart through
	 * Variant.isCNV.
	 */
	public List<? extends Variant> getVariants();
	public List<? extends Variant> getCNVs();
	public void addAnnotation(GeneAnnotation<?> a);
	public List<GeneAnnotation<?>> getAnnotations();
	public boolean hasVariant();
	public int numberOfVariants();
	public Variant highestImpactVariant(Patient patient);
	public String highestImpact(Patient patient);
	public Double maxcadd(Patient patient);
	/**
	 * This overload also takes GenotypeFilter objects; each one tests one patient's genotype call,
	 * depth, quality or allele ratio on a variant.
	 */
	public Double maxcadd(Patient patient, List<GenotypeFilter> genotypeFilter);
	/**
	 * Trio methods take the child first, then the father, then the mother.
	 */
	public Double minMAF(Patient child, Patient father, Patient mother);
	public Double maxCaddUnknown(Patient child, Patient father, Patient mother);
	public Double maxCaddHomalt(Patient child, Patient father, Patient mother);
	public Double maxCaddFather(Patient child, Patient father, Patient mother);
	public Double maxCaddMother(Patient child, Patient father, Patient mother);
	public Double maxCaddDeNovo(Patient child, Patient father, Patient mother);
	public List<? extends Variant> getFilteredVariants ();
	public List<? extends Variant> getCNVs(Patient patient);
	public List<? extends Variant> getFilteredVariants(Patient patient);
	/**
	 * This two-patient form takes genotype filters and a count; the other filtered and carry
	 * methods take no such count.
	 */
	public List<? extends Variant> getFilteredVariants(Patient patient, Patient father, List<GenotypeFilter> g, int strictnesCount);
	/**
	 * This family form takes affected and unaffected lists, genotype filters and a strictTrio
	 * switch, the same four arguments the recessive and compound homozygous methods below use.
	 */
	public List<? extends Variant> getFilteredVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio); 
	public List<? extends Variant> getFilteredRecessiveVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio);
	public boolean hasFilteredVariant();
	public int numberOfFilteredVariants();
	public int numberOfFilteredVariants(Patient patient);
	public boolean carryAVariant(Patient patient);
	public boolean carryAFilteredVariant(Patient patient);
	public boolean carryAFilteredVariant(Patient patient, Patient father, List<GenotypeFilter> g, int strictnesCount);
	public boolean carryAFilteredVariant(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio);
	public boolean carryAFilteredRecessiveVariant(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio);
	public List<? extends Variant> getCompoundHomozygousVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio);
	public boolean carryCompoundHomozygousVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio);
	/**
	 * The five trio counts match the origin categories GenotypeUtils.inheritance returns: none (de
	 * novo), paternal, maternal, homozygous and unknown.
	 */
	public int numberOfDeNovoFilteredVariants(Patient patient, Patient father, Patient mother);
	public int numberOfPaternalFilteredVariants(Patient patient, Patient father, Patient mother);
	public int numberOfMaternalFilteredVariants(Patient patient, Patient father, Patient mother);
	public int numberOfHomozygousFilteredVariants(Patient patient, Patient father, Patient mother);
	public int numberOfUnknownFilteredVariants(Patient patient, Patient father, Patient mother);
	public boolean hasDeNovoMutations(Patient child, Patient father,Patient mother);
	public void sortBy(String property);
	public List<Filter> getFilters();
	public void setFilters(List<Filter> l);
	public boolean hasFilters();
	public void clearFilters();
	public String getDetails();
	public String getChrom();
	public String getCNVid(Patient p);
	public int hasCNV(Patient p);
}
