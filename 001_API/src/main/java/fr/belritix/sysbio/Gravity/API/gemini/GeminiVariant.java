/*
 * Stores one Gemini variant record compactly in typed arrays of integers, floats, booleans and
 * interned text codes, and serves it through the Variant interface. The slot for each value comes
 * from a metadata object shared by every instance. setMetadata must be called before any
 * constructor, and setPatients must be called before a CNV's cohort frequency is read. The text
 * dictionaries, their reverse maps, the patient list and the impact priority table are static and
 * shared by all variants. Callers fill values through the typed setters, attach genotypes and
 * overlapping CNVs, and then read them back through getObject, the named getters, genotype
 * conversion and the HTML tooltip builders. CNVs, recognised by the type "sv", take a separate
 * path in the frequency, genotype and tooltip code that looks at overlapping CNVs.
 */
package fr.belritix.sysbio.Gravity.API.gemini;

import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.GenotypeUtils;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.collections.api.bimap.MutableBiMap;
import org.eclipse.collections.impl.bimap.mutable.HashBiMap;

/**
 * Class representing a gemini variant, implementing "Variant" interface.
 *
 */
public class GeminiVariant implements Variant {

	private static GeminiVariantMetadata metadata; // metadata associated to the
													// Gemini variant objects
													// (which attributes are
													// available,
													// and what are their type
	private static List<Patient> patients;

	/**
	 * Per-instance value arrays, one per attribute type, each sized from the metadata and indexed
	 * by metadata.getIndex; textAttributes holds integer codes from the shared dictionaries rather
	 * than strings.
	 */
	private int[] integersAttributes;
	private float[] floatsAttributes;
	private boolean[] booleansAttributes;
	private int[] textAttributes;
	/**
	 * Holds one dictionary per text column, shared by all variants, so equal strings in a column
	 * are stored once; the first construction creates it, sized from the metadata present at that
	 * time.
	 */
	private static MutableBiMap<String, Integer>[] textAttributesMap = null; // converter,
																				// direct
	// mapping
	// ((text
	// attribute
	// value),
	// (integer
	// code))
	// to save
	// memory
	private static MutableBiMap<Integer, String>[] textAttributesMapReversed = null; // converter,
																						// reverse
																						// mapping

	private Map<Patient, GeminiGenotype> genotypes; // associates each patient
													// to its genotype.

	private static Map<String, Integer> impactPriorities = null;

	/**
	 * Cache for cohortFrequency: the value is computed on the first call and reused, so genotypes
	 * and overlapping CNVs must be in place before it is first read.
	 */
	private double _cohort_frequency;
	private boolean _cohortFrequencyComputed = false;

	/**
	 * Gene object attached by setGeneObject; it is held apart from the gene name text attribute
	 * that getGene returns.
	 */
	private Gene _gene;

	/**
	 * CNVs from other records that overlap this one, filled by addOverlappingCNV; CNV frequency,
	 * parent genotype lookups and getSimilarCNV all read it.
	 */
	private List<GeminiVariant> _overlappingCNVs = new ArrayList<GeminiVariant>();

	/**
	 * Duplicates are found by a linear scan that compares the variant_id attribute of each stored
	 * CNV, cast to int, so variant_id must be an integer column; adding two objects whose
	 * variant_id is 42 keeps only the first.
	 */
	public void addOverlappingCNV(GeminiVariant v) { // ignores CNVs already added (same variant_id)
		for (GeminiVariant var : _overlappingCNVs) {
			if (((int) var.getObject("variant_id")) == ((int) v.getObject("variant_id")))
				return;
		}
		_overlappingCNVs.add(v);
	}

	/**
	 * Returns the list itself, so a caller that modifies it changes this variant's overlaps.
	 */
	public List<GeminiVariant> getOverlappingCNVs() {
		return _overlappingCNVs;
	}

	/**
	 * 
	 * @param variantMetadata
	 *            set the metadata of all variants
	 */
	public static void setMetadata(GeminiVariantMetadata variantMetadata) {
		// Must run before the first constructor call; the constructor throws without it and sizes
		// the shared text dictionaries from this metadata.
		metadata = variantMetadata;
	}

	/**
	 * 
	 * @param listPatients
	 *            set the application patients for all variants
	 */
	public static void setPatients(List<Patient> listPatients) {
		// Within this class the list serves only as the denominator of a CNV's cohort frequency.
		patients = listPatients;
	}

	public static GeminiVariantMetadata getMetadata() {
		return metadata;
	}

	public static List<Patient> getPatients() {
		return patients;
	}

	/**
	 * 
	 * @throws Exception
	 *             initialize the variant, ensures metadata is set
	 */
	@SuppressWarnings("unchecked")
	public GeminiVariant() throws Exception {
		// The metadata decides every array size below, so construction without it is refused.
		if (metadata == null) {
			throw new Exception("You need to set the metadata first.");
		}
		// The shared dictionaries are built only once, by the first variant, and later variants
		// reuse them; reverse maps start as null and the getters fill them on first read.
		if (textAttributesMap == null) {
			textAttributesMap = new MutableBiMap[metadata.getSize(GeminiVariantMetadata.TYPE_TEXT)];
			textAttributesMapReversed = new MutableBiMap[metadata.getSize(GeminiVariantMetadata.TYPE_TEXT)];
			for (int i = 0; i < textAttributesMap.length; ++i) {
				textAttributesMap[i] = new HashBiMap<String, Integer>();
				textAttributesMapReversed[i] = null;
			}
		}
		// Each array has one slot per attribute of its type, so an attribute's value sits at
		// metadata.getIndex(name) in the array for that type.
		this.integersAttributes = new int[metadata.getSize(GeminiVariantMetadata.TYPE_INTEGER)];
		this.floatsAttributes = new float[metadata.getSize(GeminiVariantMetadata.TYPE_FLOAT)];
		this.booleansAttributes = new boolean[metadata.getSize(GeminiVariantMetadata.TYPE_BOOLEAN)];
		this.textAttributes = new int[metadata.getSize(GeminiVariantMetadata.TYPE_TEXT)];
	}

	/**
	 * 
	 * @param name
	 * @param value
	 *            setter for integer attribute
	 */
	public void setIntegerAttribute(String name, int value) {
		// The slot is resolved by name through the metadata; the short overload below reaches the
		// same array through a query column index.
		integersAttributes[metadata.getIndex(name)] = value;
	}

	/**
	 * 
	 * @param queryIndex
	 * @param value
	 *            setter for integer attribute
	 */
	public void setIntegerAttribute(short queryIndex, int value) {
		integersAttributes[metadata.getIndex(queryIndex)] = value;
	}

	/**
	 * 
	 * @param name
	 * @param value
	 *            setter for float attr
	 */
	public void setFloatAttribute(String name, float value) {
		floatsAttributes[metadata.getIndex(name)] = value;
	}

	/**
	 * 
	 * @param queryIndex
	 * @param value
	 *            setter for float attr
	 */
	public void setFloatAttribute(short queryIndex, float value) {
		floatsAttributes[metadata.getIndex(queryIndex)] = value;
	}

	/**
	 * 
	 * @param name
	 * @param value
	 *            setter for boolean attr
	 */
	public void setBooleanAttribute(String name, boolean value) {
		booleansAttributes[metadata.getIndex(name)] = value;
	}

	/**
	 * 
	 * @param queryIndex
	 * @param value
	 *            setter for boolean attr
	 */
	public void setBooleanAttribute(short queryIndex, boolean value) {
		booleansAttributes[metadata.getIndex(queryIndex)] = value;
	}

	/**
	 * 
	 * @param name
	 * @param value
	 *            setter for text attr
	 */
	public void setTextAttribute(String name, String value) {
		// Interns the string: a value not yet in this column's dictionary gets the next code,
		// equal to the dictionary size before insertion, and the variant stores only that code;
		// setting "chr1", "chr2" and then "chr1" on three variants yields codes 0, 1 and 0,
		// because the dictionary is shared.
		int index = textAttributesMap[metadata.getIndex(name)].getIfAbsentPut(value,
				textAttributesMap[metadata.getIndex(name)].size());
		textAttributes[metadata.getIndex(name)] = index;
	}

	/**
	 * 
	 * @param queryIndex
	 * @param value
	 *            setter for text attr
	 */
	public void setTextAttribute(short queryIndex, String value) {
		// Same interning as the name-based overload, with the column resolved from the query
		// index.
		int index = textAttributesMap[metadata.getIndex(queryIndex)].getIfAbsentPut(value,
				textAttributesMap[metadata.getIndex(queryIndex)].size());
		textAttributes[metadata.getIndex(queryIndex)] = index;
	}

	/**
	 * 
	 * @param gts
	 *            setter of the genotypes of the variant
	 */
	public void setGenotypes(Map<Patient, GeminiGenotype> gts) {
		// The map is kept by reference; the genotype getters, the tooltips and cohortFrequency all
		// read it.
		genotypes = gts;
	}

	/**
	 * Does nothing for Gemini variants
	 */
	@Override
	public void setGenotypes(Map<String, Object> genotypes, List<Patient> patients) {

	}
	
	/**
	 * 
	 * @param impact
	 * @return a priority for the impact given in parameter
	 */
	static int impactPriority(String impact) {
		// The table is loaded once, on first use, from the impact_priorities.txt resource on the
		// class path, and all variants share it.
		if (impactPriorities == null) {
			impactPriorities = new HashMap<String, Integer>();
			InputStream impactFile = GeminiVariant.class.getClassLoader().getResourceAsStream("impact_priorities.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(impactFile));
			String line;
			try {
				// Priorities follow file order: lines starting with # are skipped and each other
				// line gets the next number from 1, so a comment line followed by lines P and Q
				// gives P=1 and Q=2; a line that appears twice keeps its later number.
				int prior = 1;
				while ((line = br.readLine()) != null) {
					if (!line.startsWith("#"))
						impactPriorities.put(line, prior++);
				}
			} catch (IOException e1) {
				// A read error is printed, and any lines read before it stay in the table.
				e1.printStackTrace();
			} finally {
				try {
					// Closes the reader whether or not reading failed.
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An impact absent from the table ranks after all of them.
		return impactPriorities.getOrDefault(impact, 9999);
	}

	/**
	 * create a HTML tooltip for one patient
	 * 
	 * @param patient
	 * @param father
	 * @param mother
	 * @return HTML tooltip
	 */
	@Override
	public String getHTMLtooltip(Patient patient, Patient father, Patient mother) {
		// Builds the trio tooltip as HTML: a locus section that differs for CNVs and other
		// variants, annotations, population frequencies for non-CNVs, ClinVar fields, and the
		// genotypes of the patient and both parents. Missing attributes print as null through
		// string concatenation.
		String s = "<html>";
		s += "Chromosome: " + getChromosome() + "<br>";
		s += "Position: " + getPosition() + "<br>";
		if (isCNV()) {
			s += "SV (CN): " + getObject("sub_type") + " (" + getObject("vep_cnvision_cn") + ")<br>";
			s += "SV length: " + getObject("sv_length") + "<br>";
			s += "CNVision #algos: " + getObject("vep_cnvision_#algos") + "<br>";
		} else {
			s += "Reference: " + getReference() + "<br>";
			s += "Alternative: " + getAlternative() + "<br>";
			s += "Quality: " + getQuality() + "<br>";
			s += "Filter: " + getFilter() + "<br>";
			s += "Type: " + getObject("type") + " - " + getObject("sub_type") + "<br>";
		}
		s += "<hr>";
		s += "Gene.refGene: " + getGene() + "<br>";
		s += "impact: " + impact() + "<br>";
		s += "AA Change: " + getObject("aa_change") + " @ " + getObject("aa_length") + " (exon: " + getObject("exon")
				+ ")<br>";
		s += "InbreedingCoeff: " + getObject("inbreeding_coeff") + "<br>";
		if (isCNV()) {
			s += "cohort frequency: " + cohortFrequency() + "<br>";
		}
		if (!isCNV()) {
			s += "cadd phred: " + cadd_scaled() + "<br>";
			s += "MPC: " + getObject("MPC") + "<br>";
			s += "Polyphen: " + getObject("polyphen_score") + " ; " + getObject("polyphen_pred") + "<br>";
			s += "SIFT: " + getObject("sift_score") + " ; " + getObject("sift_pred") + "<br>";
		}
		if (getObject("vep_techno") != null) {
			s += "Caller: " + getObject("vep_techno") + "<br>";
		}
		if (!isCNV()) {
			s += "<hr>";
			s += "<b>Frequencies</b><br>";
			s += "ExAC_ALL: " + getObject("aaf_adj_exac_all") + "<br>";
			s += "1000g_all: " + getObject("aaf_1kg_all") + "<br>";
			s += "esp_all: " + getObject("aaf_esp_all") + "<br>";
			s += "cohort: " + cohortFrequency() + "<br>";
		}
		s += "<hr>";
		s += "<b>Clinvar</b><br>";
		s += "Significance: " + getObject("clinvar_sig") + "<br>";
		s += "Disease: " + getObject("clinvar_disease_name") + "<br>";
		s += "Origin: " + getObject("clinvar_origin") + "<br>";
		s += "On diag assay: " + getObject("clinvar_on_diag_assay") + "<br>";
		s += "Causal allele: " + getObject("clinvar_causal_allele") + "<br>";
		if (getObject("clinvar_gene_phenotype") != null) {
			s += "Gene phenotype:<br>";
			// The phenotype field holds entries separated by '|', and each goes on its own
			// indented line; "A|B" becomes two lines, A and B.
			for (String phenotype : getObject("clinvar_gene_phenotype").toString().split("\\|")) {
				s += "&nbsp;&nbsp;&nbsp;&nbsp;" + phenotype + "<br>";
			}
		} else {
			s += "Gene phenotype: " + getObject("clinvar_gene_phenotype") + "<br>";
		}
		s += "<hr>";
		s += "<b>Genotypes</b><br>";
		if (isCNV()) {
			// The CNV span is shown as start-end, where end = position + sv_length; a CNV at
			// position 1000 with sv_length 500 prints as chrom:1000-1500. sv_length must hold an
			// Integer for the cast.
			s += "Patient: " + getPatientGenotype(patient) + " " + getChromosome() + ":" + getPosition() + "-"
					+ (getPosition() + ((Integer) getObject("sv_length")));
			s += "<br>";
			// A parent's CNV genotype comes from the overlapping CNVs that parent carries; when
			// one is found, its own span is printed next to the genotype.
			Variant v = getSimilarCNV(father);
			if (v == null)
				s += "Father: " + getPatientGenotypeEnlarged4CNVsFiltered(father) + "<br>";
			else
				s += "Father: " + getPatientGenotypeEnlarged4CNVsFiltered(father) + " " + v.getChromosome() + ":"
						+ v.getPosition() + "-" + (v.getPosition() + ((Integer) v.getObject("sv_length"))) + "<br>";
			v = getSimilarCNV(mother);
			if (v == null)
				s += "Mother: " + getPatientGenotypeEnlarged4CNVsFiltered(mother) + "<br>";
			else
				s += "Mother: " + getPatientGenotypeEnlarged4CNVsFiltered(mother) + " " + v.getChromosome() + ":"
						+ v.getPosition() + "-" + (v.getPosition() + ((Integer) v.getObject("sv_length"))) + "<br>";
		} else {
			// Genotype text is escaped for < and > so that values in angle brackets are not read
			// as HTML tags.
			s += "Patient: " + genotypes.get(patient).toString().replace("<", "&lt;").replace(">", "&gt;")
					+ "<br>";
			// Parents are optional here: a null father or mother leaves out that line.
			if (father != null)
				s += "Father: " + genotypes.get(father).toString().replace("<", "&lt;").replace(">", "&gt;")
						+ "<br>";
			if (mother != null)
				s += "Mother: " + genotypes.get(mother).toString().replace("<", "&lt;").replace(">", "&gt;")
						+ "<br>";
		}
		s += "</html>";

		return s;
	}

	/**
	 * Create an HTML tooltip for the comparison of two patients
	 * 
	 * @param patientA
	 * @param patientB
	 * @return HTML tooltip
	 */
	@Override
	public String getHTMLtooltip(Patient patientA, Patient patientB) {
		// Same layout as the trio tooltip, but without MPC and with two patients instead of a
		// trio; for a CNV, both lines print this variant's own span.
		String s = "<html>";
		s += "Chromosome: " + getChromosome() + "<br>";
		s += "Position: " + getPosition() + "<br>";
		if (isCNV()) {
			s += "SV (CN): " + getObject("sub_type") + " (" + getObject("vep_cnvision_cn") + ")<br>";
			s += "SV length: " + getObject("sv_length") + "<br>";
			s += "CNVision #algos: " + getObject("vep_cnvision_#algos") + "<br>";
		} else {
			s += "Reference: " + getReference() + "<br>";
			s += "Alternative: " + getAlternative() + "<br>";
			s += "Quality: " + getQuality() + "<br>";
			s += "Filter: " + getFilter() + "<br>";
			s += "Type: " + getObject("type") + " - " + getObject("sub_type") + "<br>";
		}
		s += "<hr>";
		s += "Gene.refGene: " + getGene() + "<br>";
		s += "impact: " + impact() + "<br>";
		s += "AA Change: " + getObject("aa_change") + " @ " + getObject("aa_length") + " (exon: " + getObject("exon")
				+ ")<br>";
		s += "InbreedingCoeff: " + getObject("inbreeding_coeff") + "<br>";
		if (isCNV()) {
			s += "cohort frequency: " + cohortFrequency() + "<br>";
		}
		if (!isCNV()) {
			s += "cadd phred: " + cadd_scaled() + "<br>";
			s += "Polyphen: " + getObject("polyphen_score") + " ; " + getObject("polyphen_pred") + "<br>";
			s += "SIFT: " + getObject("sift_score") + " ; " + getObject("sift_pred") + "<br>";
		}
		if (getObject("vep_techno") != null) {
			s += "Caller: " + getObject("vep_techno") + "<br>";
		}
		if (!isCNV()) {
			s += "<hr>";
			s += "<b>Frequencies</b><br>";
			s += "ExAC_ALL: " + getObject("aaf_adj_exac_all") + "<br>";
			s += "1000g_all: " + getObject("aaf_1kg_all") + "<br>";
			s += "esp_all: " + getObject("aaf_esp_all") + "<br>";
			s += "cohort: " + cohortFrequency() + "<br>";
		}
		s += "<hr>";
		s += "<b>Clinvar</b><br>";
		s += "Significance: " + getObject("clinvar_sig") + "<br>";
		s += "Disease: " + getObject("clinvar_disease_name") + "<br>";
		s += "Origin: " + getObject("clinvar_origin") + "<br>";
		s += "On diag assay: " + getObject("clinvar_on_diag_assay") + "<br>";
		s += "Causal allele: " + getObject("clinvar_causal_allele") + "<br>";
		if (getObject("clinvar_gene_phenotype") != null) {
			s += "Gene phenotype:<br>";
			for (String phenotype : getObject("clinvar_gene_phenotype").toString().split("\\|")) {
				s += "&nbsp;&nbsp;&nbsp;&nbsp;" + phenotype + "<br>";
			}
		} else {
			s += "Gene phenotype: " + getObject("clinvar_gene_phenotype") + "<br>";
		}
		s += "<hr>";
		s += "<b>Genotypes</b><br>";

		if (isCNV()) {
			s += "Patient A: " + getPatientGenotype(patientA) + " " + getChromosome() + ":" + getPosition() + "-"
					+ (getPosition() + ((Integer) getObject("sv_length")));
			s += "<br>";
			s += "Patient B: " + getPatientGenotype(patientB) + " " + getChromosome() + ":" + getPosition() + "-"
					+ (getPosition() + ((Integer) getObject("sv_length")));
			s += "<br>";

		} else {
			// Both patients need an entry in the genotype map, because toString is called on each
			// lookup result directly.
			s += "Patient A: " + genotypes.get(patientA).toString().replace("<", "&lt;").replace(">", "&gt;")
					+ "<br>";
			s += "Patient B: " + genotypes.get(patientB).toString().replace("<", "&lt;").replace(">", "&gt;")
					+ "<br>";
		}
		s += "</html>";

		return s;
	}

	/**
	 * Create a HTML tooltip to compare two subsets of genotypes
	 * 
	 * @param affected
	 * @param unaffected
	 * @return HTML tooltip
	 */
	@Override
	public String getHTMLtooltip(List<Patient> affected, List<Patient> unaffected) {
		// This version has no CNV branch: it always prints reference, alternative, quality, filter
		// and the non-CNV scores, then one line for each affected and each unaffected patient.
		String s = "<html>";
		s += "Chromosome: " + getChromosome() + "<br>";
		s += "Position: " + getPosition() + "<br>";
		s += "Reference: " + getReference() + "<br>";
		s += "Alternative: " + getAlternative() + "<br>";
		s += "Quality: " + getQuality() + "<br>";
		s += "Filter: " + getFilter() + "<br>";
		s += "Type: " + getObject("type") + " - " + getObject("sub_type") + "<br>";
		s += "<hr>";
		s += "Gene.refGene: " + getGene() + "<br>";
		s += "impact: " + impact() + "<br>";
		s += "AA Change: " + getObject("aa_change") + " @ " + getObject("aa_length") + " (exon: " + getObject("exon")
				+ ")<br>";
		s += "InbreedingCoeff: " + getObject("inbreeding_coeff") + "<br>";
		s += "cadd phred: " + cadd_scaled() + "<br>";
		s += "Polyphen: " + getObject("polyphen_score") + " ; " + getObject("polyphen_pred") + "<br>";
		s += "SIFT: " + getObject("sift_score") + " ; " + getObject("sift_pred") + "<br>";
		s += "<hr>";
		s += "<b>Frequencies</b><br>";
		s += "ExAC_ALL: " + getObject("aaf_adj_exac_all") + "<br>";
		s += "1000g_all: " + getObject("aaf_1kg_all") + "<br>";
		s += "esp_all: " + getObject("aaf_esp_all") + "<br>";
		s += "cohort: " + cohortFrequency() + "<br>";
		s += "<hr>";
		s += "<b>Genotypes</b><br>";

		s += "<b>Affected:</b><br>";
		for (Patient p : affected) {
			// Genotypes are escaped as in the trio tooltip, and a patient with no genotype shows as
			// "null".
			s += p.getName() + ": " + String.valueOf(genotypes.get(p)).replace("<", "&lt;").replace(">", "&gt;") + "<br>";
		}
		s += "<b>Unaffected:</b><br>";
		for (Patient p : unaffected) {
			s += p.getName() + ": " + String.valueOf(genotypes.get(p)).replace("<", "&lt;").replace(">", "&gt;") + "<br>";
		}
		s += "</html>";
		return s;
	}

	/**
	 * Reads a text column back by looking up the stored code in that column's reverse dictionary,
	 * which is built from the shared dictionary on first read and kept for all variants; every
	 * text getter below, and getObject, follows this pattern.
	 */
	@Override
	public String getChromosome() {
		if (textAttributesMapReversed[metadata.getIndex("chrom")] == null) { // lazy
																				// loading
			textAttributesMapReversed[metadata.getIndex("chrom")] = textAttributesMap[metadata.getIndex("chrom")]
					.inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("chrom")].get(textAttributes[metadata.getIndex("chrom")]);
	}

	@Override
	public float getQuality() {
		// Reads the float slot of qual directly, so qual has to be a float column in the metadata.
		return floatsAttributes[metadata.getIndex("qual")];
	}

	@Override
	public String getFilter() {
		if (textAttributesMapReversed[metadata.getIndex("filter")] == null) { // lazy
																				// loading
			textAttributesMapReversed[metadata.getIndex("filter")] = textAttributesMap[metadata
					.getIndex("filter")].inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("filter")]
				.get(textAttributes[metadata.getIndex("filter")]);
	}

	@Override
	public int getPosition() {
		// A stored start of 99 is reported as position 100; the integer setters store the raw
		// start unchanged.
		return integersAttributes[metadata.getIndex("start")] + 1; // Gemini
																	// database
																	// uses 0
																	// start
																	// numbering
	}

	@Override
	public String getReference() {
		if (textAttributesMapReversed[metadata.getIndex("ref")] == null) { // lazy
																			// loading
			textAttributesMapReversed[metadata.getIndex("ref")] = textAttributesMap[metadata.getIndex("ref")]
					.inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("ref")].get(textAttributes[metadata.getIndex("ref")]);
	}

	@Override
	public String getAlternative() {
		if (textAttributesMapReversed[metadata.getIndex("alt")] == null) { // lazy
																			// loading
			textAttributesMapReversed[metadata.getIndex("alt")] = textAttributesMap[metadata.getIndex("alt")].inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("alt")].get(textAttributes[metadata.getIndex("alt")]);
	}

	@Override
	public String getGene() {
		if (textAttributesMapReversed[metadata.getIndex("gene")] == null) { // lazy
																			// loading
			textAttributesMapReversed[metadata.getIndex("gene")] = textAttributesMap[metadata.getIndex("gene")]
					.inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("gene")].get(textAttributes[metadata.getIndex("gene")]);
	}

	@Override
	public String impact() {
		if (textAttributesMapReversed[metadata.getIndex("impact")] == null) { // lazy
																				// loading
			textAttributesMapReversed[metadata.getIndex("impact")] = textAttributesMap[metadata
					.getIndex("impact")].inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("impact")]
				.get(textAttributes[metadata.getIndex("impact")]);
	}

	@SuppressWarnings("javadoc")
	@Override
	public String impactSeverity() {
		if (textAttributesMapReversed[metadata.getIndex("impact_severity")] == null) { // lazy
																						// loading
			textAttributesMapReversed[metadata.getIndex("impact_severity")] = textAttributesMap[metadata
					.getIndex("impact_severity")].inverse();
		}
		return textAttributesMapReversed[metadata.getIndex("impact_severity")]
				.get(textAttributes[metadata.getIndex("impact_severity")]);
	}

	@Override
	public int impactPriority() {
		// Lower numbers come from earlier lines of the priority file, so sorting by this value
		// puts impacts in file order.
		return impactPriority(impact());
	}

	@Override
	public Float cadd() {
		// Structural variants, with type "sv", have no CADD score and return null; any other
		// variant gets the stored float boxed.
		if (getObject("type").equals("sv")) {
			return null;
		}
		return floatsAttributes[metadata.getIndex("cadd_raw")];

	}

	@Override
	public Float cadd_scaled() {
		if (getObject("type").equals("sv")) {
			return null;
		}
		return floatsAttributes[metadata.getIndex("cadd_scaled")];
	}

	@Override
	public Double maxAlleleFrequency() {
		// Widens the stored float to double, so the value keeps only float precision.
		return (double) floatsAttributes[metadata.getIndex("max_aaf_all")];
	}

	@Override
	public Double cohortFrequency() {
		if (!_cohortFrequencyComputed) {
			int cases = 0;
			// For small variants, the frequency is the share of genotyped patients whose converted
			// genotype carries the variant: 3 carriers among 10 patients give 0.3. An empty
			// genotype map gives 0.0/0.0, which is NaN.
			if (!isCNV()) {
				for (Patient p : genotypes.keySet()) {
					if (GenotypeUtils.isCarryingVariant(getPatientGenotype(p)))
						++cases;
				}
				_cohort_frequency = (double) cases / (double) genotypes.keySet().size();
			} else {
				// For a CNV, the count is the overlapping CNVs plus this one, divided by the size
				// of the list set by setPatients: 2 overlaps among 20 patients give 3/20 = 0.15.
				cases = getOverlappingCNVs().size() + 1;
				_cohort_frequency = (double) cases / (double) patients.size();
			}
			_cohortFrequencyComputed = true;
		}
		return _cohort_frequency;
	}

	@Override
	public int getNumberOfPatients() {
		// Counts the entries in the genotype map.
		return genotypes.size();
	}

	@Override
	public String getPatient(Patient patient) {
		try {
			// A patient without an entry makes toString fail; the exception is caught, a message
			// is printed and an empty string is returned.
			return genotypes.get(patient).toString();
		} catch (Exception e) {
			System.out.println("NULL patient: " + patient);
			return "";
		}
	}

	@Override
	public String getPatientGenotype(Patient patient) {
		// A patient with no entry in the genotype map gets null.
		if (genotypes.get(patient) == null) {
			return null;
		}
		// GT holds alleles as bases, such as A/G; the rest of the method turns each allele into 0
		// for the reference, . for a missing call and 1 for anything else.
		String genotype = genotypes.get(patient).getGT();

		// When GeminiGenotype reports that GT is overridden, the raw string is returned without
		// conversion.
		if (GeminiGenotype.isOverridingGT()) {
			return genotype;
		}

		String newGenotype = "";
		// A '/' marks an unphased call, and only its first two alleles are used; with reference A,
		// "A/G" becomes "0/1" and "./G" becomes "./1".
		if (genotype.split("/").length > 1) {
			// unphased:
			if (genotype.split("/")[0].equals(getReference())) {
				newGenotype += "0";
			} else if (genotype.split("/")[0].equals(".")) {
				newGenotype += ".";
			} else {
				newGenotype += "1";
			}
			newGenotype += "/";
			if (genotype.split("/")[1].equals(getReference())) {
				newGenotype += "0";
			} else if (genotype.split("/")[1].equals(".")) {
				newGenotype += ".";
			} else {
				newGenotype += "1";
			}
			return newGenotype;
		}

		// phased:
		if (genotype.split("\\|")[0].equals(getReference())) {
			newGenotype += "0";
		} else if (genotype.split("\\|")[0].equals(".")) {
			newGenotype += ".";
		} else {
			newGenotype += "1";
		}
		// A haploid call such as "G" has a single allele.
		if (genotype.split("\\|").length == 1) {
			return newGenotype;
		}
		newGenotype += "|";
		if (genotype.split("\\|")[1].equals(getReference())) {
			newGenotype += "0";
		} else if (genotype.split("\\|")[1].equals(".")) {
			newGenotype += ".";
		} else {
			newGenotype += "1";
		}
		return newGenotype;
	}

	@Override
	public Object getObject(String field) {
		// Pseudo-fields are computed on the fly and answered before the metadata lookup, since
		// they are not stored columns.
		if (field.equals("cohort_frequency") || field.equals("cohort frequency")) {
			return cohortFrequency();
		}
		// This alias is resolved by calling getObject again with the stored column name.
		if (field.equals("maximum allele frequency")) {
			return getObject("max_aaf_all");
		}
		// CADD columns go through cadd and cadd_scaled so that structural variants yield null.
		if (field.equals("cadd_raw")) {
			return cadd();
		}
		if (field.equals("cadd_scaled")) {
			return cadd_scaled();
		}
		// Any other type code returns null.
		switch (metadata.getType(field)) {
		// Each branch boxes the primitive found at the field's slot in the array for its type.
		case GeminiVariantMetadata.TYPE_INTEGER:
			return integersAttributes[metadata.getIndex(field)];
		case GeminiVariantMetadata.TYPE_FLOAT:
			return floatsAttributes[metadata.getIndex(field)];
		case GeminiVariantMetadata.TYPE_BOOLEAN:
			return booleansAttributes[metadata.getIndex(field)];
		case GeminiVariantMetadata.TYPE_TEXT:
			if (textAttributesMapReversed[metadata.getIndex(field)] == null) {
				textAttributesMapReversed[metadata.getIndex(field)] = textAttributesMap[metadata.getIndex(field)]
						.inverse();
			}
			return textAttributesMapReversed[metadata.getIndex(field)]
					.get(textAttributes[metadata.getIndex(field)]);
		}
		return null;
	}

	@Override
	public List<String> listAttributes() {
		// Copies the metadata attribute names and adds the cohort_frequency pseudo-field, which
		// getObject also answers.
		ArrayList<String> attributes = new ArrayList<String>(metadata.getAttributes());
		attributes.add("cohort_frequency");
		return attributes;
	}

	@Override
	public boolean isCNV() {
		// A variant counts as a CNV only when its type text is exactly "sv"; this test chooses the
		// CNV branch in the frequency, genotype and tooltip code.
		return getObject("type").equals("sv");
	}

	@Override
	public String getPatientGenotypeEnlarged4CNVsFiltered(Patient patient) {
		// Only the overlapping CNVs are searched, not this variant's own genotype: the first one
		// the patient carries gives the answer, and if none matches the result is 0/0, or null for
		// a null patient.
		if (this.isCNV()) {
			for (GeminiVariant v : getOverlappingCNVs()) {
				if (GenotypeUtils.isCarryingVariant(v.getPatientGenotype(patient)))
					return v.getPatientGenotype(patient);
			}
			if (patient == null)
				return null;
			return "0/0";
		} else {
			// Non-CNVs return the plain converted genotype.
			return getPatientGenotype(patient);
		}
	}

	@Override
	public String getPatientGenotypeEnlarged4CNVs(Patient patient) {
		// Same lookup as getPatientGenotypeEnlarged4CNVsFiltered: the first overlapping CNV the
		// patient carries, otherwise 0/0, or null for a null patient.
		if (this.isCNV()) {
			for (GeminiVariant v : getOverlappingCNVs()) {
				if (GenotypeUtils.isCarryingVariant(v.getPatientGenotype(patient)))
					return v.getPatientGenotype(patient);
			}
			if (patient == null)
				return null;
			return "0/0";
		} else {
			return getPatientGenotype(patient);
		}
	}

	@Override
	public void setGeneObject(Gene g) {
		_gene = g;
	}

	@Override
	public Gene getGeneObject() {
		return _gene;
	}

	@Override
	public Variant getSimilarCNV(Patient patient) {
		// For a CNV, returns the first overlapping CNV the patient carries, in insertion order, or
		// null if none matches; any other variant returns itself.
		if (isCNV()) {
			for (GeminiVariant v : getOverlappingCNVs()) {
				if (GenotypeUtils.isCarryingVariant(v.getPatientGenotype(patient))) {
					return v;
				}
			}
		} else {
			return this;
		}
		return null;
	}

}
