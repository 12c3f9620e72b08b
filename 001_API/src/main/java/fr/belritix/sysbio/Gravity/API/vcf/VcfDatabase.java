/*
 * Reads a VCF into memory with htsjdk: the header gives the sample names, the INFO field types and
 * the CSQ column names, then each record becomes a VcfVariant, and the variants are grouped into
 * HgncGene objects keyed by VcfVariant.getGene. The CSQ columns and attribute types go into static
 * fields of VcfVariant, so they are written before any VcfVariant is built and are overwritten by
 * each load in the same JVM. load must run before any query, and the gene queries that take
 * filters leave those filters set on the genes they visit. Listeners hear progress as steps 0 to 3
 * out of 3.
 */
package fr.belritix.sysbio.Gravity.API.vcf;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.VariantDatabase;
import fr.belritix.sysbio.Gravity.API.events.DatabaseListener;
import fr.belritix.sysbio.Gravity.API.gemini.HgncGene;

import htsjdk.variant.variantcontext.VariantContext;
import htsjdk.variant.vcf.VCFFileReader;
import htsjdk.variant.vcf.VCFHeader;
import htsjdk.variant.vcf.VCFInfoHeaderLine;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Loads a VCF file, annotated or not by VEP, with htsjdk: a Patient per sample, a VcfVariant per
 * record and an HgncGene per CSQ SYMBOL holding its variants ("." for records without CSQ).
 */
public class VcfDatabase implements VariantDatabase {

	private String _vcfFile;
	/**
	 * Replaced by a new list on each load, not cleared.
	 */
	private List<VcfVariant> _variants = new ArrayList<>();
	private List<Patient> _patients = new ArrayList<>();
	/**
	 * LinkedHashMap keeps genes in the order their first variant appears in the file, which
	 * getAllGenes and the gene queries follow.
	 */
	private Map<String, HgncGene> _genes = new LinkedHashMap<>();
	private List<DatabaseListener> _listeners = new ArrayList<>();

	public VcfDatabase(String vcfFile) {
		_vcfFile = vcfFile;
	}

	@Override
	public void load() {
		// Fresh collections so a second load does not mix old and new records.
		_variants = new ArrayList<>();
		_patients = new ArrayList<>();
		_genes = new LinkedHashMap<>();
		fireDatabaseProgressChange("Reading the header", 0, 3);
		// false means no index file is required; try-with-resources closes the reader even if
		// reading throws.
		try (VCFFileReader reader = new VCFFileReader(new File(_vcfFile), false)) {
			VCFHeader header = reader.getHeader();
			// VcfVariant reads the CSQ columns and the INFO types from these two statics
			VCFInfoHeaderLine csq = header.getInfoHeaderLine("CSQ");
			// Keeps the text after "Format:" in the CSQ description and splits it on "|": a
			// description ending "Format: Allele|Consequence|SYMBOL" gives the columns Allele,
			// Consequence and SYMBOL.
			VcfVariant.CSQattributes = csq == null ? new String[0] : csq.getDescription().replaceAll(".*Format: *", "").trim().split("\\|");
			VcfVariant.attributesTypes = new HashMap<>();
			for (VCFInfoHeaderLine info : header.getInfoHeaderLines()) {
				// Maps each INFO ID to the name of its htsjdk type, e.g. Float or Integer.
				VcfVariant.attributesTypes.put(info.getID(), info.getType().name());
			}
			for (String field : VcfVariant.CSQattributes) {
				// Each CSQ column is listed as a String attribute under the prefix CSQ_.
				VcfVariant.attributesTypes.put("CSQ_" + field, "String");
			}
			for (String sample : header.getGenotypeSamples()) {
				_patients.add(new Patient(sample));
			}
			// Collectors.toMap throws IllegalStateException if two samples share a name.
			Patient.setCohort(_patients.stream().collect(Collectors.toMap(Patient::getName, p -> p)));

			fireDatabaseProgressChange("Reading the variants", 1, 3);
			// Every record is kept in memory; the order of _variants is the file order.
			for (VariantContext vc : reader) {
				_variants.add(new VcfVariant(vc));
			}
		}
		fireDatabaseProgressChange("Grouping the variants by gene", 2, 3);
		for (VcfVariant v : _variants) {
			// The first variant with a symbol creates its gene, later ones join it.
			_genes.computeIfAbsent(v.getGene(), symbol -> {
				HgncGene g = new HgncGene();
				g.setGene(symbol);
				return g;
			}).addVariant(v);
		}
		fireDatabaseProgressChange("Loaded " + _variants.size() + " variants", 3, 3);
	}

	/**
	 * Loads the file again.
	 */
	@Override
	public void reload(List<String> fieldFilters, List<Filter> filters) {
		load();
	}

	@Override
	public Set<String> getAllGenesNames() {
		// A copy, so callers cannot change the map's keys through it.
		return new HashSet<>(_genes.keySet());
	}

	@Override
	public Gene getGene(String gene) {
		// Null for a name with no variant.
		return _genes.get(gene);
	}

	@Override
	public Gene getGene(String name, List<Filter> filters) {
		// An unknown name gets a fresh empty gene that is not stored, so the filters go on it
		// alone; a known gene keeps them for later calls.
		Gene g = _genes.get(name);
		if (g == null) {
			g = new HgncGene();
			((HgncGene) g).setGene(name);
		}
		g.setFilters(filters);
		return g;
	}

	@Override
	public int numberOfVariants() {
		return _variants.size();
	}

	private List<Gene> genes(Predicate<Gene> keep) {
		// Genes come out in map order.
		return _genes.values().stream().filter(keep).collect(Collectors.toList());
	}

	@Override
	public List<Gene> getGenesCarryingVariant() {
		return genes(Gene::hasVariant);
	}

	@Override
	public List<Gene> getGenesCarryingVariant(List<Filter> filters) {
		// as in CsvDatabase, the filters stay set on the genes
		return genes(g -> {
			g.setFilters(filters);
			return g.hasFilteredVariant();
		});
	}

	@Override
	public List<Gene> getGenesCarryingVariant(Patient guy) {
		return genes(g -> g.carryAVariant(guy));
	}

	@Override
	public List<Gene> getGenesCarryingVariant(Patient guy, List<Filter> filters) {
		return genes(g -> {
			g.setFilters(filters);
			return g.carryAFilteredVariant(guy);
		});
	}

	@Override
	public List<Gene> getAllGenes() {
		return new ArrayList<>(_genes.values());
	}

	@Override
	public boolean hasPedigree() {
		return false;
	}

	@Override
	public Set<String> getFamilies() {
		return _patients.stream().map(Patient::getFamily).collect(Collectors.toSet());
	}

	@Override
	public List<Patient> getPatients() {
		return _patients;
	}

	@Override
	public List<Patient> getPatients(String family) {
		// family.equals is called on the argument, so a null family throws NullPointerException.
		return _patients.stream().filter(p -> family.equals(p.getFamily())).collect(Collectors.toList());
	}

	@Override
	public List<Patient> getPatientsWithParents() {
		// Only patients whose father and mother are both samples of this file.
		return _patients.stream().filter(p -> getFather(p) != null && getMother(p) != null).collect(Collectors.toList());
	}

	private Patient getPatient(String name) {
		// Linear search by name; null when no sample has that name.
		return _patients.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	@Override
	public Patient getFather(Patient p) {
		return getPatient(p.getFatherName());
	}

	@Override
	public Patient getMother(Patient p) {
		return getPatient(p.getMotherName());
	}

	/**
	 * The INFO fields, then the CSQ_ fields, sorted.
	 */
	@Override
	public List<String> listVariantAttributes() {
		// One alphabetical list of every key in attributesTypes, sorted by a TreeSet in String
		// order, where uppercase sorts before lowercase.
		return new ArrayList<>(new TreeSet<>(VcfVariant.attributesTypes.keySet()));
	}

	private List<String> attributes(Predicate<String> keep) {
		return listVariantAttributes().stream().filter(keep).collect(Collectors.toList());
	}

	@Override
	public List<String> listFrequencyAttributes() {
		// Exact name AF, or any name containing aaf such as gnomAD_aaf_all; matching is
		// case-sensitive.
		return attributes(a -> a.equals("AF") || a.contains("aaf"));
	}

	@Override
	public List<String> listPathoAttributes() {
		// Case-sensitive matching, so CADD_phred is not taken by contains("cadd").
		return attributes(a -> a.contains("cadd") || a.contains("dann") || a.startsWith("clinvar_") || a.startsWith("polyphen_") || a.startsWith("sift_"));
	}

	@Override
	public List<String> listCNVsAttributes() {
		return null;
	}

	@Override
	public List<String> listOtherAttributes() {
		// listVariantAttributes builds a new list, so removing from it leaves the static map
		// untouched.
		List<String> l = listVariantAttributes();
		l.removeAll(listFrequencyAttributes());
		l.removeAll(listPathoAttributes());
		return l;
	}

	private List<String> impacts(Predicate<VcfVariant> keep) {
		// distinct keeps the first occurrence of each impact, then a stable sort by
		// VcfVariant.impactPriority orders them, rank 1 first.
		return _variants.stream().filter(keep).map(VcfVariant::impact).distinct()
				.sorted(Comparator.comparingInt(VcfVariant::impactPriority)).collect(Collectors.toList());
	}

	@Override
	public List<String> listVariantImpacts() {
		return impacts(v -> true);
	}

	@Override
	public List<String> getImpactsOfSeverity(String severity) {
		// The severity must match exactly, case included.
		return impacts(v -> v.impactSeverity().equals(severity));
	}

	@Override
	public void addDatabaseListener(DatabaseListener listener) {
		_listeners.add(listener);
	}

	@Override
	public void removeDatabaseListener(DatabaseListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public void fireDatabaseProgressChange(String status, int done, int total) {
		// Listeners are called in registration order, on the thread doing the load.
		for (DatabaseListener l : _listeners) {
			l.progressChanged(status, done, total);
		}
	}

	@Override
	public String getInfos() {
		String s = "<html>";
		s += "<b>File: </b>" + new File(_vcfFile).getName() + "<br/>";
		s += "<b>CSQ fields: </b>" + String.join(", ", VcfVariant.CSQattributes) + "<br/>";
		s += "<hr/>";
		// Genes with at least one variant, all filters ignored.
		s += "<b>Nb genes: </b>" + getGenesCarryingVariant().size() + "<br/>";
		s += "<b>Nb variants: </b>" + numberOfVariants() + "<br/>";
		s += "<b>Nb patients: </b>" + getPatients().size() + "<br/>";
		return s;
	}
}
