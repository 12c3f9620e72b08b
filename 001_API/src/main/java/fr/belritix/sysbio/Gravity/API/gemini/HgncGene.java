/*
 * Holds one gene's HGNC record with its variants, annotations and variant filters, and answers
 * which of those variants a patient, a trio or a group of affected and unaffected patients
 * carries. Most queries start from getFilteredVariants, which keeps the variants passing every
 * Filter in _filters, then narrow that list with select and a predicate over genotype strings read
 * per patient through Variant.getPatientGenotype. The filters are state shared by every later
 * query until setFilters or clearFilters replaces them, so callers set them before asking. Each
 * result list is rebuilt on every call; nothing is cached.
 */
package fr.belritix.sysbio.Gravity.API.gemini;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.GeneAnnotation;
import fr.belritix.sysbio.Gravity.API.GenotypeFilter;
import fr.belritix.sysbio.Gravity.API.GenotypeUtils;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A gene described by its HGNC record, holding its variants, annotations and filters. Genotypes
 * are read with Variant.getPatientGenotype and judged with GenotypeUtils.
 */
public class HgncGene implements Gene {

	/**
	 * Filled only through the setters below; a field left unset prints as the text "null" in
	 * getDetails, through string concatenation.
	 */
	private String _gene;
	private String _description;
	private String _chrom;
	private String _locus;
	private String _entrezId;
	private String _ensemblGeneId;
	private String _synonym;
	private String _previousNames;
	private String _hgncId;

	/**
	 * Insertion order until sortBy reorders this list in place, which then changes the order of
	 * every later query result.
	 */
	private List<Variant> _variants = new ArrayList<>();
	/**
	 * setFilters may put null here; hasFilters and passFilters both treat null as no filter.
	 */
	private List<Filter> _filters = new ArrayList<>();
	/**
	 * getAnnotations hands out this list itself, so changes a caller makes to it reach the gene.
	 */
	private List<GeneAnnotation<?>> _annotations = new ArrayList<>();

	/* HGNC record */

	public void setGene(String symbol) {_gene = symbol;}
	public void setDescription(String description) {_description = description;}
	public void setChrom(String chrom) {_chrom = chrom;}
	public void setLocus(String locus) {_locus = locus;}
	public void setEntrez_id(String entrezId) {_entrezId = entrezId;}
	public void setEnsemble_gene_id(String ensemblGeneId) {_ensemblGeneId = ensemblGeneId;}
	public void setSynonym(String synonym) {_synonym = synonym;}
	public void setPreviousNames(String previousNames) {_previousNames = previousNames;}
	public void setHgnc_id(String hgncId) {_hgncId = hgncId;}

	@Override
	public String getName() {
		return _gene;
	}

	@Override
	public String getChrom() {
		return _chrom;
	}

	/**
	 * The synonyms then the previous names; HGNC separates them with "|" (", " in older files) and
	 * may quote the whole field.
	 */
	public List<String> getAliases() {
		// Example: a synonym field "\"ROLT, KIAA0445\"" loses its quotes, splits on ", " and gives
		// ROLT then KIAA0445, followed by the previous names split the same way.
		List<String> l = new ArrayList<>();
		for (String names : new String[] {_synonym, _previousNames}) {
			if (names == null) continue;
			// The regex matches either "|" or ", ", so "A|B" and "A, B" both give A and B; blank
			// pieces are dropped and the rest trimmed.
			for (String a : names.replace("\"", "").split("\\||, ")) {
				if (!a.trim().isEmpty()) l.add(a.trim());
			}
		}
		return l;
	}

	public void addVariant(Variant v) {
		_variants.add(v);
		// Links the variant back to this gene once it is stored.
		v.setGeneObject(this);
	}

	@Override
	public String getDetails() {
		// The variant count shown is numberOfVariants, so it ignores the current filters.
		String s = "<html>";
		s += "<b>Gene: </b>" + _gene + "<br/>";
		s += "<b>Description: </b>" + _description + "<br/>";
		s += "<b>Locus: </b>" + _locus + "<br/>";
		s += "<b>HGNC: </b>" + _hgncId + " <b>Entrez: </b>" + _entrezId + " <b>Ensembl: </b>" + _ensemblGeneId + "<br/>";
		s += "<b>Aliases: </b>" + String.join(", ", getAliases()) + "<br/>";
		s += "<hr/>";
		s += "<b>Nb variants: </b>" + numberOfVariants() + "<br/>";
		return s;
	}

	/* Annotations */

	@Override
	public void addAnnotation(GeneAnnotation<?> a) {
		_annotations.add(a);
	}

	@Override
	public List<GeneAnnotation<?>> getAnnotations() {
		return _annotations;
	}

	/* Variants */

	@Override
	public List<? extends Variant> getVariants() {
		// The live list, not a copy.
		return _variants;
	}

	@Override
	public boolean hasVariant() {
		return !_variants.isEmpty();
	}

	@Override
	public int numberOfVariants() {
		return _variants.size();
	}

	/**
	 * A patient carries a variant when GenotypeUtils.isCarryingVariant accepts that patient's
	 * genotype string for it.
	 */
	private static boolean carries(Variant v, Patient p) {
		return GenotypeUtils.isCarryingVariant(v.getPatientGenotype(p));
	}

	/**
	 * Copies the kept variants into a new list in their current order, so callers can change the
	 * result without touching _variants.
	 */
	private static List<Variant> select(List<? extends Variant> variants, Predicate<Variant> keep) {
		List<Variant> l = new ArrayList<>();
		for (Variant v : variants) {
			if (keep.test(v)) l.add(v);
		}
		return l;
	}

	@Override
	public List<? extends Variant> getCNVs() {
		// CNVs are chosen by Variant.isCNV alone; the filters are not applied here.
		return select(_variants, Variant::isCNV);
	}

	@Override
	public List<? extends Variant> getCNVs(Patient patient) {
		return select(getCNVs(), v -> carries(v, patient));
	}

	@Override
	public int hasCNV(Patient p) {
		// Returns a count, 0 when the patient carries no CNV.
		return getCNVs(p).size();
	}

	@Override
	public String getCNVid(Patient p) {
		List<? extends Variant> l = getCNVs(p);
		if (l.isEmpty()) return null;
		// Names the patient's first carried CNV as chromosome:position, e.g. chr1:17248123 for a
		// CNV there; null when none is carried.
		return l.get(0).getChromosome() + ":" + l.get(0).getPosition();
	}

	@Override
	public void sortBy(String property) {
		// List.sort is stable; nulls and values that are not Comparable go last.
		_variants.sort((v1, v2) -> {
			// Both sides come from Variant.getObject for the same property name.
			Object a = v1.getObject(property);
			Object b = v2.getObject(property);
			// Any two Numbers compare by double value, so an Integer 3 sorts before a Double 3.5
			// even though the classes differ.
			if (a instanceof Number && b instanceof Number) {
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
			}
			// Other values compare naturally only when both are of one class; a String against an
			// Integer falls through to the rank below.
			boolean comparable = a instanceof Comparable && b != null && a.getClass() == b.getClass();
			if (comparable) {
				@SuppressWarnings("unchecked")
				Comparable<Object> ca = (Comparable<Object>) a;
				return ca.compareTo(b);
			}
			// Ranks a Comparable before a non-Comparable: Boolean.compare(false, true) is
			// negative, so a null on the right puts the left value first; two non-Comparables, or
			// Comparables of different classes, compare equal and keep their order.
			return Boolean.compare(!(a instanceof Comparable), !(b instanceof Comparable));
		});
	}

	/* Filters */

	@Override
	public List<Filter> getFilters() {
		// The live list; a caller adding to it changes the filtering.
		return _filters;
	}

	@Override
	public void setFilters(List<Filter> l) {
		// Stores the caller's list itself, null included, so later changes to that list reach this
		// gene.
		_filters = l;
	}

	@Override
	public boolean hasFilters() {
		return _filters != null && !_filters.isEmpty();
	}

	@Override
	public void clearFilters() {
		// A new empty list rather than clear(), so a list earlier handed to setFilters is left as
		// it was.
		_filters = new ArrayList<>();
	}

	/**
	 * A variant passes only if every filter accepts it; the loop stops at the first refusal, and a
	 * null or empty filter list lets every variant pass.
	 */
	private boolean passFilters(Variant v) {
		if (_filters != null) {
			for (Filter f : _filters) {
				if (!f.passFilter(v)) return false;
			}
		}
		return true;
	}

	/**
	 * setPatient runs before each test so the filter reads this patient's call; the same filter
	 * objects are reused across patients, so this call must come right before passFilter.
	 */
	private static boolean passGenotypeFilters(Variant v, Patient p, List<GenotypeFilter> g) {
		if (g != null) {
			for (GenotypeFilter f : g) {
				f.setPatient(p);
				if (!f.passFilter(v)) return false;
			}
		}
		return true;
	}

	@Override
	public List<? extends Variant> getFilteredVariants() {
		// Re-runs every filter on every variant each time, as do the has and number methods built
		// on it.
		return select(_variants, this::passFilters);
	}

	@Override
	public boolean hasFilteredVariant() {
		return !getFilteredVariants().isEmpty();
	}

	@Override
	public int numberOfFilteredVariants() {
		return getFilteredVariants().size();
	}

	@Override
	public List<? extends Variant> getFilteredVariants(Patient patient) {
		// The filtered variants this patient carries, in gene order.
		return select(getFilteredVariants(), v -> carries(v, patient));
	}

	@Override
	public int numberOfFilteredVariants(Patient patient) {
		return getFilteredVariants(patient).size();
	}

	@Override
	public boolean carryAFilteredVariant(Patient patient) {
		return !getFilteredVariants(patient).isEmpty();
	}

	@Override
	public boolean carryAVariant(Patient patient) {
		// Ignores the filters and stops at the first carried variant.
		for (Variant v : _variants) {
			if (carries(v, patient)) return true;
		}
		return false;
	}

	/**
	 * strictnesCount 0 applies no genotype filter, 1 applies them to the patient, 2 or more to the
	 * father too when he is known.
	 */
	@Override
	public List<? extends Variant> getFilteredVariants(Patient patient, Patient father, List<GenotypeFilter> g, int strictnesCount) {
		// Starts from the filtered variants the patient carries; a negative strictnesCount acts as
		// 0, and with father null the count 2 checks the patient alone.
		return select(getFilteredVariants(patient), v -> (strictnesCount < 1 || passGenotypeFilters(v, patient, g))
				&& (strictnesCount < 2 || father == null || passGenotypeFilters(v, father, g)));
	}

	@Override
	public boolean carryAFilteredVariant(Patient patient, Patient father, List<GenotypeFilter> g, int strictnesCount) {
		return !getFilteredVariants(patient, father, g, strictnesCount).isEmpty();
	}

	/* Models over affected and unaffected patients */

	/**
	 * The variants that pass the filters, whose genotype in every affected patient matches the
	 * model and passes the genotype filters.
	 */
	private List<Variant> affectedMatch(List<Patient> affected, List<GenotypeFilter> g, Predicate<String> model) {
		// Genotype filters are tested only for patients whose genotype fits the model, since &&
		// stops early; with an empty affected list allMatch is true and every filtered variant
		// survives.
		return select(getFilteredVariants(), v -> affected.stream().allMatch(p -> model.test(v.getPatientGenotype(p)) && passGenotypeFilters(v, p, g)));
	}

	/**
	 * A missing call counts as not heterozygous instead of reaching GenotypeUtils.isHet.
	 */
	private static boolean isHet(String gt) {
		return gt != null && GenotypeUtils.isHet(gt);
	}

	/**
	 * Keeps the filtered variants every affected patient carries with genotypes passing the
	 * filters; without strictTrio no unaffected patient may carry it, and their calls skip the
	 * genotype filters, while with strictTrio each unaffected call must be HOMREF and pass those
	 * filters.
	 */
	@Override
	public List<? extends Variant> getFilteredVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		// with strictTrio a missing call is not HOMREF, so it rejects the variant
		return select(affectedMatch(affected, genotypicFilter, GenotypeUtils::isCarryingVariant), v -> unaffected.stream().allMatch(u -> strictTrio
				? GenotypeUtils.isHomRef(v.getPatientGenotype(u)) && passGenotypeFilters(v, u, genotypicFilter)
				: !carries(v, u)));
	}

	/**
	 * Keeps the variants every affected patient has HOMALT and no unaffected patient has HOMALT;
	 * with strictTrio each unaffected call must also be HET, so a HOMREF or missing parental call
	 * rejects the variant. Genotype filters are applied to the affected only.
	 */
	@Override
	public List<? extends Variant> getFilteredRecessiveVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		return select(affectedMatch(affected, genotypicFilter, GenotypeUtils::isHomAlt), v -> unaffected.stream().allMatch(u ->
				!GenotypeUtils.isHomAlt(v.getPatientGenotype(u)) && (!strictTrio || isHet(v.getPatientGenotype(u)))));
	}

	@Override
	public List<? extends Variant> getCompoundHomozygousVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		// Candidates are the filtered variants HET in every affected patient and HOMALT in no
		// unaffected one.
		List<Variant> candidates = select(affectedMatch(affected, genotypicFilter, HgncGene::isHet),
				v -> unaffected.stream().noneMatch(u -> GenotypeUtils.isHomAlt(v.getPatientGenotype(u))));
		List<Variant> l = new ArrayList<>();
		if (strictTrio) {
			// each variant must come from one parent, and both parents must have given one
			Set<Patient> origins = new HashSet<>();
			for (Variant v : candidates) {
				List<Patient> carriers = new ArrayList<>();
				for (Patient u : unaffected) {
					if (carries(v, u)) carriers.add(u);
				}
				// A variant carried by exactly one unaffected patient is kept and that patient
				// noted as its origin; a variant carried by none or by several is dropped.
				if (carriers.size() == 1) {
					l.add(v);
					origins.add(carriers.get(0));
				}
			}
			// Fewer than two distinct origins, e.g. every kept variant carried by the father only,
			// empties the result.
			if (origins.size() < 2) l.clear();
		} else if (candidates.size() >= 2) {
			// Without strictTrio at least two candidates are needed, and all of them are returned
			// together.
			l.addAll(candidates);
			// The list is emptied when a single unaffected patient carries every candidate, e.g. a
			// parent HET at both positions.
			if (unaffected.stream().anyMatch(u -> candidates.stream().allMatch(v -> carries(v, u)))) l.clear();
		}
		return l;
	}

	@Override
	public boolean carryAFilteredVariant(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		// True when the list above is non-empty; the full selection is run to find out.
		return !getFilteredVariants(affected, unaffected, genotypicFilter, strictTrio).isEmpty();
	}

	@Override
	public boolean carryAFilteredRecessiveVariant(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		return !getFilteredRecessiveVariants(affected, unaffected, genotypicFilter, strictTrio).isEmpty();
	}

	@Override
	public boolean carryCompoundHomozygousVariants(List<Patient> affected, List<Patient> unaffected, List<GenotypeFilter> genotypicFilter, boolean strictTrio) {
		return !getCompoundHomozygousVariants(affected, unaffected, genotypicFilter, strictTrio).isEmpty();
	}

	/* Trio figures */

	/**
	 * The child's filtered variants whose inheritance is the given code: -1 unknown, 0 de novo, 1
	 * paternal, 2 maternal, 3 homozygous.
	 */
	private List<Variant> inherited(Patient child, Patient father, Patient mother, int inheritance) {
		// Compares the code GenotypeUtils.inheritance gives from the child's call and sex, the
		// chromosome and the parents' calls from getPatientGenotypeEnlarged4CNVsFiltered; a HET
		// child with a HET father and HOMREF mother on chr1 gives 1, so that variant counts as
		// paternal.
		return select(getFilteredVariants(child), v -> GenotypeUtils.inheritance(v.getPatientGenotype(child), child.getPatientSex(),
				v.getChromosome(), v.getPatientGenotypeEnlarged4CNVsFiltered(father), v.getPatientGenotypeEnlarged4CNVsFiltered(mother)) == inheritance);
	}

	/**
	 * Largest cadd_scaled among the variants with null scores skipped, widened from Float; null
	 * for an empty list or when no variant has a score.
	 */
	private static Double maxCadd(List<? extends Variant> l) {
		Double max = null;
		for (Variant v : l) {
			Float cadd = v.cadd_scaled();
			if (cadd != null && (max == null || cadd > max)) max = cadd.doubleValue();
		}
		return max;
	}

	@Override
	public int numberOfDeNovoFilteredVariants(Patient patient, Patient father, Patient mother) {
		return inherited(patient, father, mother, 0).size();
	}

	@Override
	public int numberOfPaternalFilteredVariants(Patient patient, Patient father, Patient mother) {
		return inherited(patient, father, mother, 1).size();
	}

	@Override
	public int numberOfMaternalFilteredVariants(Patient patient, Patient father, Patient mother) {
		return inherited(patient, father, mother, 2).size();
	}

	@Override
	public int numberOfHomozygousFilteredVariants(Patient patient, Patient father, Patient mother) {
		return inherited(patient, father, mother, 3).size();
	}

	@Override
	public int numberOfUnknownFilteredVariants(Patient patient, Patient father, Patient mother) {
		return inherited(patient, father, mother, -1).size();
	}

	@Override
	public boolean hasDeNovoMutations(Patient child, Patient father, Patient mother) {
		// True when at least one filtered variant of the child is coded 0.
		return numberOfDeNovoFilteredVariants(child, father, mother) > 0;
	}

	@Override
	public Double maxCaddDeNovo(Patient child, Patient father, Patient mother) {
		return maxCadd(inherited(child, father, mother, 0));
	}

	@Override
	public Double maxCaddFather(Patient child, Patient father, Patient mother) {
		return maxCadd(inherited(child, father, mother, 1));
	}

	@Override
	public Double maxCaddMother(Patient child, Patient father, Patient mother) {
		return maxCadd(inherited(child, father, mother, 2));
	}

	@Override
	public Double maxCaddHomalt(Patient child, Patient father, Patient mother) {
		return maxCadd(inherited(child, father, mother, 3));
	}

	@Override
	public Double maxCaddUnknown(Patient child, Patient father, Patient mother) {
		return maxCadd(inherited(child, father, mother, -1));
	}

	@Override
	public Double minMAF(Patient child, Patient father, Patient mother) {
		// Smallest maxAlleleFrequency over the child's filtered variants, skipping nulls; the
		// parents are not consulted, and the result is null when no variant has a value.
		Double min = null;
		for (Variant v : getFilteredVariants(child)) {
			Double maf = v.maxAlleleFrequency();
			if (maf != null && (min == null || maf < min)) min = maf;
		}
		return min;
	}

	/* Per patient */

	@Override
	public Variant highestImpactVariant(Patient patient) {
		// rank 1 is the most severe impact; the first variant wins a tie
		Variant best = null;
		for (Variant v : getFilteredVariants(patient)) {
			if (best == null || v.impactPriority() < best.impactPriority()) best = v;
		}
		return best;
	}

	@Override
	public String highestImpact(Patient patient) {
		Variant v = highestImpactVariant(patient);
		// Null when the patient carries no filtered variant.
		return v == null ? null : v.impact();
	}

	@Override
	public Double maxcadd(Patient patient) {
		return maxCadd(getFilteredVariants(patient));
	}

	@Override
	public Double maxcadd(Patient patient, List<GenotypeFilter> genotypeFilter) {
		// The genotype filters are applied to this patient alone: no father and strictness 1.
		return maxCadd(getFilteredVariants(patient, null, genotypeFilter, 1));
	}
}
