/*
 * Holds one variant's column values in per-type maps keyed by column name, with a registry shared
 * by every instance (_attributeType) that decides which names are kept and under which type.
 * createAttribute must register a name before setAttribute for that name stores anything.
 * getObject and the Variant accessors then read the values back from the matching map. Per-patient
 * genotypes come from setGenotypes(Map) and feed the genotype and tooltip methods. The impact is
 * taken from annotation columns and ranked by a resource file that is loaded once.
 */
package fr.belritix.sysbio.Gravity.API.csv;

import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.gemini.GeminiVariant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CsvVariant implements Variant {
	

	
	/**
	 * Per-type value stores for this variant; a name goes into the map of the type it is
	 * registered with when setAttribute runs.
	 */
	private Map<String, Integer> _intAttributes = new HashMap<String, Integer>();
	private Map<String, Float> _floatAttributes = new HashMap<String, Float>();
	private Map<String, Double> _doubleAttributes = new HashMap<String, Double>();
	private Map<String, String> _textAttributes = new HashMap<String, String>();
	/**
	 * Static, so a registration applies to all instances; the tooltip and listAttributes show
	 * every registered name, even one this variant has no value for.
	 */
	private static Map<String, Integer> _attributeType = new HashMap<String, Integer>();

	/**
	 * Null means not loaded yet; impactPriority(String) fills it on first use.
	 */
	private static Map<String, Integer> impactPriorities = null;
	
	/**
	 * Null until setGenotypes(Map) is called; getNumberOfPatients and getPatient read it without a
	 * null check.
	 */
	private Map<Patient, CsvGenotype> _genotypes; 
	
	/**
	 * Boxed codes; comparing them with an int unboxes them, so == compares values rather than
	 * references.
	 */
	static final Integer INT_ATTRIBUTE = 1;
	static final Integer FLOAT_ATTRIBUTE = 2;
	static final Integer TEXT_ATTRIBUTE = 3;
	static final Integer DOUBLE_ATTRIBUTE = 4;

	/**
	 * Re-registering a name replaces its type for every instance; a code outside the four
	 * constants makes setAttribute return false for that name.
	 */
	protected static void createAttribute(String name, int type) {
		_attributeType.put(name, type);
	}

	/**
	 * Loaded once on first call: each non-comment line of the resource gets a rank counting up
	 * from 1 in file order. Returns 9999 for an impact not in the file.
	 */
	static int impactPriority(String impact) {
		if (impactPriorities == null) {
			impactPriorities = new HashMap<String,Integer>();
			// Loaded through GeminiVariant's class loader, so the resource must be reachable from
			// there.
			BufferedReader br = new BufferedReader(new InputStreamReader(GeminiVariant.class.getClassLoader().getResourceAsStream("impact_priorities.txt")));
			try {
				String line;
				int prior = 1;
				while ((line = br.readLine()) != null) {
					if (!line.startsWith("#")) {
						// Comment lines take no rank: lines "# header", "stopgain", "splicing"
						// give stopgain 1 and splicing 2; a repeated line keeps its later rank.
						impactPriorities.put(line, prior++);
					}
				}
			} catch (IOException e) {
				// The map is already non-null, so after a read error it keeps the lines read so
				// far and loading is not retried.
				e.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return(impactPriorities.getOrDefault(impact, 9999));
	}

	/**
	 * Returns true only for a registered name; the value is cast to that type's boxed class, so a
	 * mismatched value throws ClassCastException. A null value is stored as it is.
	 */
	protected boolean setAttribute(String name, Object value) {

		// If attribute is not specifically declared we just ignore its value
		if (_attributeType.get(name) != null) {
			int type = _attributeType.get(name);
			if (type == INT_ATTRIBUTE) {
				_intAttributes.put(name, (Integer) value);
				return(true);
			}
			if (type == FLOAT_ATTRIBUTE) {
				_floatAttributes.put(name, (Float) value);
				return(true);
			}
			if (type == DOUBLE_ATTRIBUTE) {
				_doubleAttributes.put(name, (Double) value);
				return(true);
			}
			if (type == TEXT_ATTRIBUTE) {
				_textAttributes.put(name, (String) value);			
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Registers four columns, sets a value for each and prints the CADD and Kaviar_AF values read
	 * back through the accessors.
	 */
	public static void main(String[] args) {
	
		CsvVariant test = new CsvVariant();
		CsvVariant.createAttribute("CHROM", CsvVariant.TEXT_ATTRIBUTE);
		CsvVariant.createAttribute("POSITION", CsvVariant.INT_ATTRIBUTE);
		CsvVariant.createAttribute("CADD_phred", CsvVariant.FLOAT_ATTRIBUTE);
		CsvVariant.createAttribute("Kaviar_AF", CsvVariant.DOUBLE_ATTRIBUTE);
		test.setAttribute("CHROM", "chr1");
		test.setAttribute("POSITION", new Integer(123456));
		test.setAttribute("CADD_phred", new Float(14.56));
		test.setAttribute("Kaviar_AF", new Double(0.0001921));
		System.out.println("CADD = "+test.cadd());
		System.out.println("AF = "+test.maxAlleleFrequency());
		
	}
	
	@Override
	public Float cadd() {
		return(_floatAttributes.get("CADD_phred"));
	}

	@Override
	public Float cadd_scaled() {
		// The scaled score is the same CADD_phred column.
		return(this.cadd());
	}

	@Override
	public Double cohortFrequency() {
		return(null);
	}

	@Override
	public String getAlternative() {
		return(_textAttributes.get("ALT"));
	}

	@Override
	public String getChromosome() {
		return(_textAttributes.get("CHROM"));
	}

	@Override
	public String getFilter() {
		return(null);
	}

	@Override
	public String getGene() {
		return(_textAttributes.get("Gene.refGene"));
	}

	@Override
	public void setGeneObject(Gene g) {
	}
	
	@Override
	public Gene getGeneObject() {
		return(null);
	}
	
	@Override
	public String getHTMLtooltip(List<Patient> affected, List<Patient> unaffected) {
		return(null);
	}

	/**
	 * Variant and declared columns, sorted by name, up to the genotypes title.
	 */
	private String htmlTooltipHeader() {
		// String concatenation shows a missing value as "null".
		String html = "<html>";
		html += "Chromosome: " + getChromosome() + "<br>";
		html += "Position: " + getPosition() + "<br>";
		html += "Reference: " + getReference() + "<br>";
		html += "Alternative: " + getAlternative() + "<br>";
		html += "Gene symbol: " + getGene() + "<br>";
		html += "impact: " + impact() + "<br>";
		html += "<hr>";
		html += "<b>Fields</b><br>";
		// The TreeSet lists the registered names in alphabetical order.
		for (String field : new TreeSet<String>(_attributeType.keySet())) {
			html += field + ": " + getObject(field) + "<br>";
		}
		html += "<hr>";
		html += "<b>Genotypes</b><br>";
		return(html);
	}

	@Override
	public String getHTMLtooltip(Patient affected, Patient father, Patient mother) {
		// Father and mother may be null and are then left out; the affected patient is always
		// printed.
		String html = htmlTooltipHeader();
		html += "Patient: " + getPatient(affected) + "<br>";
		if (father != null) html += "Father: " + getPatient(father) + "<br>";
		if (mother != null) html += "Mother: " + getPatient(mother) + "<br>";
		return(html + "</html>");
	}

	@Override
	public String getHTMLtooltip(Patient patientA, Patient patientB) {
		String html = htmlTooltipHeader();
		html += "Patient A: " + getPatient(patientA) + "<br>";
		html += "Patient B: " + getPatient(patientB) + "<br>";
		return(html + "</html>");
	}

	@Override
	public int getNumberOfPatients() {
		return(_genotypes.size());
	}

	@Override
	public Object getObject(String field) {
		if (_attributeType.get(field) != null) {
			int type = _attributeType.get(field);
			if (type == INT_ATTRIBUTE) {
				return( _intAttributes.get(field));
			}
			if (type == FLOAT_ATTRIBUTE) {
				return( _floatAttributes.get(field));
			}
			if (type == DOUBLE_ATTRIBUTE) {
				return( _doubleAttributes.get(field));
			}
			if (type == TEXT_ATTRIBUTE) {
				return( _textAttributes.get(field));
			}
		}
		return(null);
	}

	@Override
	public String getPatient(Patient patient) {
		return(_genotypes.get(patient).toString());
	}

	@Override
	public String getPatientGenotype(Patient patient) {
		// Returns null for a patient with no genotype entry.
		if (_genotypes.get(patient) == null) return(null);
		return(_genotypes.get(patient).getGT());
	}

	@Override
	public String getPatientGenotypeEnlarged4CNVsFiltered(Patient patient) {
		return(getPatientGenotype(patient));
	}
	
	@Override
	public String getPatientGenotypeEnlarged4CNVs(Patient patient) {
		return(null);
	}
	
	@Override
	public Variant getSimilarCNV(Patient patient) {
		return(null);
	}

	@Override
	public int getPosition() {
		return(_intAttributes.get("POS"));
	}

	@Override
	public float getQuality() {
		return(0);
	}

	@Override
	public String getReference() {
		return(_textAttributes.get("REF"));
	}

	@Override
	public String impact() {
		// Checks the columns in the order refGene exonic, Gencode exonic, refGene function,
		// Gencode function, and returns the first value not starting with "." (ExonicFunc.refGene
		// "." and ExonicFunc.wgEncodeGencodeBasicV24 "stopgain" give "stopgain").
		if (!_textAttributes.get("ExonicFunc.refGene").startsWith(".")) return(_textAttributes.get("ExonicFunc.refGene"));
		if (!_textAttributes.get("ExonicFunc.wgEncodeGencodeBasicV24").startsWith(".")) return(_textAttributes.get("ExonicFunc.wgEncodeGencodeBasicV24"));
		if (!_textAttributes.get("Func.refGene").startsWith(".")) return(_textAttributes.get("Func.refGene"));
		if (!_textAttributes.get("Func.wgEncodeGencodeBasicV24").startsWith(".")) return(_textAttributes.get("Func.wgEncodeGencodeBasicV24"));
		return("unknown");
	}

	@Override
	public int impactPriority() {
		// An impact absent from the priorities file, such as "unknown" unless it is listed, ranks
		// 9999.
		return impactPriority(impact());
	}

	@Override
	public String impactSeverity() {
		// Exact string match: "stopgain" gives HIGH, "splicing" gives MED, and any other value,
		// including "unknown", gives LOW.
		switch (impact()) {
		case "frameshift_deletion": return("HIGH");
		case "frameshift_insertion": return("HIGH");
		case "stopgain": return("HIGH");
		case "stoploss": return("HIGH");
		case "nonsynonymous_SNV": return("MED");
		case "nonframeshift_deletion": return("MED");
		case "nonframeshift_insertion": return("MED");
		case "splicing": return("MED");
		}
		return("LOW");
	}

	@Override
	public boolean isCNV() {
		return false;
	}
	
	@Override
	public List<String> listAttributes() {
		// A new list on each call, in HashMap key order.
		return(new ArrayList<String>(_attributeType.keySet()));
	}

	@Override
	public Double maxAlleleFrequency() {
		// Taken from the single Kaviar_AF column.
		return(_doubleAttributes.get("Kaviar_AF"));
	}

	@Override
	public void setGenotypes(Map<String, Object> genotypes, List<Patient> patients) {
	}

	/**
	 * Keeps the given map itself, so later changes to it are seen by this variant.
	 */
	public void setGenotypes(Map<Patient, CsvGenotype> genotypes) {
		_genotypes = genotypes;
	}

}
