/*
 * Wraps an htsjdk VariantContext as a Variant. The constructor picks one CSQ annotation entry and
 * stores its sub-fields by name. Getters read position, alleles, quality and typed INFO values
 * from the context. Tooltip methods build HTML from these getters. The static CSQattributes must
 * list the CSQ sub-field names in column order before any instance is built, or csqFields stays
 * empty. attributesTypes must be set before getObject or a tooltip is called.
 */
package fr.belritix.sysbio.Gravity.API.vcf;

import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.gemini.GeminiVariant;

import htsjdk.variant.variantcontext.VariantContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class VcfVariant implements Variant {
	
	private VariantContext _vc;
	private Gene _gene;
	/**
	 * Consequence term to rank, filled once by impactPriority and shared by all instances.
	 */
	private static Map<String,Integer> impactPriorities = null;
	/**
	 * CSQ sub-field names in column order: name i labels the i-th pipe-separated value of an
	 * entry.
	 */
	static String[] CSQattributes;
	/**
	 * Sub-field name to value for the chosen CSQ entry; empty when the context has no CSQ or
	 * parsing failed early.
	 */
	private Map<String,String> csqFields;
	/**
	 * INFO key to VCF type ("Flag", "Float", "Integer", anything else read raw); keys prefixed
	 * "CSQ_" stand for CSQ sub-fields.
	 */
	static HashMap<String,String> attributesTypes;
	
	public VcfVariant(VariantContext vc) {
		_vc = vc;
		csqFields = new HashMap<String,String>();
		try {
			
			// select the most important line
			if(_vc.getAttribute("CSQ") instanceof ArrayList) {
				String bCSQ = "";
				// Starting at -1 means the first entry is always kept, since every score is at
				// least 0.
				int bCSQimpact =-1;
				int bCSQcanonical =-1;
				for(String csq : (ArrayList<String>)vc.getAttribute("CSQ")) {
					List attributeNames = Arrays.asList(CSQattributes);
					int cCSQimpact = 0;
					// Ranks IMPACT as HIGH 4, MED 3, MODERATE 2, LOW 1, else 0; without an IMPACT
					// column every entry scores 0 and only canonical status decides. Example: LOW
					// then MODERATE keeps MODERATE.
					if(attributeNames.indexOf("IMPACT") !=-1) {
						switch (csq.split("\\|")[attributeNames.indexOf("IMPACT")]) {
						case "HIGH": cCSQimpact =4; break;
						case "MED": cCSQimpact =3; break;
						case "MODERATE": cCSQimpact =2; break;
						case "LOW": cCSQimpact =1; break;
						default: cCSQimpact =0;
						}
					}
					int cCSQcanonical = 0;
					if(attributeNames.indexOf("CANONICAL") !=-1 && csq.split("\\|").length > attributeNames.indexOf("CANONICAL") && csq.split("\\|")[attributeNames.indexOf("CANONICAL")].equals("YES")) cCSQcanonical=1;
					// A strictly higher impact always wins. On a tie, an entry still replaces the
					// kept one if it is canonical and the kept one is not.
					if(cCSQimpact>bCSQimpact) {
						bCSQimpact = cCSQimpact;
						bCSQcanonical = cCSQcanonical;
						bCSQ = csq;
					} else if(cCSQimpact==bCSQimpact && cCSQcanonical>bCSQcanonical){
						bCSQimpact = cCSQimpact;
						bCSQcanonical = cCSQcanonical;
						bCSQ = csq;
					}
				}
				// String.split drops trailing empty values, so an entry ending in empty columns is
				// shorter than CSQattributes; the put then throws, and the catch keeps the names
				// filled so far.
				int i=0;
				for(String attribute : CSQattributes) {
					csqFields.put(attribute, bCSQ.split("\\|")[i]);
					i++;
				}
			} else {
				int i=0;
				for(String attribute : CSQattributes) {
					csqFields.put(attribute, ((String)_vc.getAttribute("CSQ")).split("\\|")[i]);
					i++;
				}
			}
		} catch(Exception e) {
			// lots of VCF doesn't have CSQ attributes. do not crash then
		}
	}

	@Override
	public Float cadd() {return null;}

	@Override
	public Float cadd_scaled() {
		// A missing cadd_phred reads as 0.0.
		return (float)_vc.getAttributeAsDouble("cadd_phred", 0.);
	}

	@Override
	public Double cohortFrequency() {
		// -1 marks a missing AF.
		return _vc.getAttributeAsDouble("AF", -1);
	}

	@Override
	public String getAlternative() {
		// Only the first alternate allele is reported; a site with no alternate throws here.
		return _vc.getAlternateAlleles().get(0).getDisplayString();
	}

	
	/**
	 * get chromosome name
	 */
	@Override
	public String getChromosome() {
		return _vc.getContig();
	}

	@Override
	public String getFilter() {
		// Rendered in Set.toString form: bracketed, comma-separated filter names.
		return _vc.getFilters().toString();
	}

	@Override
	public String getGene() {
		return csqFields.getOrDefault("SYMBOL", ".");
	}

	@Override
	public String getHTMLtooltip(List<Patient> affected, List<Patient> unaffected) {
		return null;
	}

	/**
	 * Variant, CSQ and INFO fields, up to the genotypes title.
	 */
	private String htmlTooltipHeader() {
		// Returns unclosed HTML; each caller appends genotype lines and the closing tag.
		String html = "<html>";
		html += "Chromosome: " + getChromosome() + "<br>";
		html += "Position: " + getPosition() + "<br>";
		html += "Reference: " + getReference() + "<br>";
		html += "Alternative: " + getAlternative() + "<br>";
		html += "Quality: " + getQuality() + "<br>";
		html += "Filter: " + getFilter() + "<br>";
		html += "Gene symbol: " + getGene() + "<br>";
		html += "impact: " + impact() + "<br>";
		
		html += "<hr>";
		html += "<b>CSQ fields</b><br>";
		// One sorted key set feeds both loops, so each key appears in exactly one section.
		// Example: "CSQ_SYMBOL" shows as "SYMBOL: " plus its csqFields value.
		SortedSet<String> keys = new TreeSet<String>(attributesTypes.keySet());
		for (String field : keys)
			if(!field.startsWith("CSQ_")) continue;
			else
			html += field.substring(4) + ": " + getObject(field) + "<br>";
		
		html += "<hr>";
		html += "<b>Info fields</b><br>";
		for (String field : keys)
			if(field.startsWith("CSQ_")) continue;
			else
			html += field + ": " + getObject(field) + "<br>";
		
		html += "<hr>";
		html += "<b>Genotypes</b><br>";
		return html;
	}

	@Override
	public String getHTMLtooltip(Patient patient, Patient father, Patient mother) {
		String html = htmlTooltipHeader();
		if(isCNV()) {
			// The end is start plus sv_length, e.g. 1000 and 500 give "chr:1000-1500"; sv_length
			// must come back as an Integer for the cast.
			html += "Patient: " + getPatientGenotype(patient) + " " + getChromosome() +":"+getPosition()+"-"+(getPosition()+ (int)getObject("sv_length") )+"<br>";
			Variant similar = getSimilarCNV(father);
			if(similar == null)
				html += "Father: " + getPatientGenotypeEnlarged4CNVsFiltered( father) + "<br>";
			else
				html += "Father: " + getPatientGenotypeEnlarged4CNVsFiltered( father) + " " + similar.getChromosome() + ":"+similar.getPosition()+"-"+(similar.getPosition() + (int)similar.getObject("sv_length"))+ "<br>";
			similar = getSimilarCNV(mother);
			if(similar == null)
				html += "Mother: " + getPatientGenotypeEnlarged4CNVsFiltered( mother ) + "<br>";
			else
				html += "Mother: " + getPatientGenotypeEnlarged4CNVsFiltered( mother) + " " + similar.getChromosome() + ":"+similar.getPosition()+"-"+(similar.getPosition() + (int)similar.getObject("sv_length"))+ "<br>";
			
		} else {
			// Parents are optional, but patient must be non-null because getPatient dereferences
			// it.
			html += "Patient: " + getPatient(patient) + "<br>";
			if(father != null)
				html += "Father: " + getPatient(father) + "<br>";
			if(mother != null)
				html += "Mother: " + getPatient(mother) + "<br>";
		}
		html += "</html>";
		return html;
	}

	@Override
	public String getHTMLtooltip(Patient patientA, Patient patientB) {
		String html = htmlTooltipHeader();
		html += "Patient A: " + getPatient(patientA) + "<br>";
		html += "Patient B: " + getPatient(patientB) + "<br>";
		html += "</html>";
		return html;
	}

	@Override
	public int getNumberOfPatients() {
		return 0;
	}

	@Override
	public Object getObject(String field) {
		// Served from cadd_scaled, so it is a Float defaulting to 0.0, not an INFO lookup.
		if(field.equals("cadd_phred"))
			return cadd_scaled();
		if(field.startsWith("CSQ_"))
			return csqFields.getOrDefault(field.substring(4), ".");
		// Missing values become false for Flag, -1.0 for Float and -1 for Integer. Unknown keys
		// default to String and return the raw attribute, which may be null.
		switch (attributesTypes.getOrDefault(field, "String")) {
		case "Flag": return _vc.getAttributeAsBoolean(field, false);
		case "Float": return _vc.getAttributeAsDouble(field, -1.);
		case "Integer": return _vc.getAttributeAsInt(field, -1);
		default: return _vc.getAttribute(field);
		}	
	}
	
	


	@Override
	public String getPatient(Patient patient) {
		// Fields are GT:AD:DP:GQ plus a trailing "."; an informative call renders like
		// "A/G:10,8:18:99:.", with AD shown as reference and first alternate depths.
		String result = "./.:0,0:0:0:.";
		if(!_vc.getGenotype(patient.getName()).isNonInformative())
			result = _vc.getGenotype(patient.getName()).getGenotypeString(true)+
			":"+(_vc.getGenotype(patient.getName()).hasAD() ? _vc.getGenotype(patient.getName()).getAD()[0]+","+_vc.getGenotype(patient.getName()).getAD()[1] : ".")+
			":"+_vc.getGenotype(patient.getName()).getDP()+":"+ _vc.getGenotype(patient.getName()).getGQ()+":.";
		return result;
	}

	@Override
	public String getPatientGenotype(Patient patient) {
		// Returns null for a null patient or a sample with no genotype.
		if(patient == null || _vc.getGenotype(patient.getName()) ==null) return null;
		if(!_vc.getGenotype(patient.getName()).isPhased())
			switch(_vc.getGenotype(patient.getName()).getType()) {
			case HOM_REF : return "0/0";
			case HET : return "0/1";
			case HOM_VAR : return "1/1";
			default: return "./.";
			}
		else
			switch(_vc.getGenotype(patient.getName()).getType()) {
			case HOM_REF : return "0|0";
			case HET : 
				// For a phased HET, the first haplotype having the reference allele, marked "*" in
				// the display string, gives "0|1", otherwise "1|0".
				if(_vc.getGenotype(patient.getName()).getGenotypeString(false).split("\\|")[0].contains("*")) return "0|1";
				else return "1|0";
			case HOM_VAR : return "1|1";
			default: return ".|.";
			}
	}
	
	/**
	 * Both CNV variants return the plain genotype string.
	 */
	@Override
	public String getPatientGenotypeEnlarged4CNVsFiltered(Patient patient) {return getPatientGenotype(patient);}
	@Override
	public String getPatientGenotypeEnlarged4CNVs(Patient patient) {return getPatientGenotype(patient);}

	@Override
	public Variant getSimilarCNV(Patient patient) {
		return null;
	}

	@Override
	public int getPosition() {
		// htsjdk start, 1-based like the VCF POS column.
		return _vc.getStart();
	}

	@Override
	public float getQuality() {
		return (float) _vc.getPhredScaledQual();
	}

	@Override
	public String getReference() {
		return _vc.getReference().getDisplayString();
	}

	@Override
	public String impact() {
		// Returns the Consequence term; the IMPACT level is served by impactSeverity.
		return csqFields.getOrDefault("Consequence", ".");
	}

	@Override
	public int impactPriority() {
		return impactPriority(impact());
	}
	
	/**
	 * prioritize the impacts
	 * @param impact consequence term
	 * @return rank of the impact in impact_priorities.txt, 9999 if unknown
	 */
	static int impactPriority(String impact) {
		// The map is assigned before reading, so a read failure is not retried and later lookups
		// use whatever was loaded, falling back to 9999. Non-"#" lines rank from 1 in file order:
		// a "#" header then "termA", "termB" gives 1 and 2. A repeated line keeps its later rank.
		if(impactPriorities == null) {
			impactPriorities = new HashMap<String,Integer>();
			BufferedReader br = new BufferedReader(new InputStreamReader(GeminiVariant.class.getClassLoader().getResourceAsStream("impact_priorities.txt")));
			try {
				String line; int prior = 1;
				while((line = br.readLine()) != null) {
					if(line.startsWith("#")) continue;
					impactPriorities.put(line, prior++);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {br.close();}
				catch (IOException e) {e.printStackTrace();}
			}
		}
		return impactPriorities.getOrDefault(impact,9999);
	}
	
	@Override
	public String impactSeverity() {
		return csqFields.getOrDefault("IMPACT", ".");
	}
	
	/**
	 * get list of attributes a variant may have
	 */
	@Override
	public List<String> listAttributes() {
		return null;
	}

	@Override
	public Double maxAlleleFrequency() {
		// -1 marks a missing gnomAD_aaf_all.
		return _vc.getAttributeAsDouble("gnomAD_aaf_all", -1);
	}

	@Override
	public void setGenotypes(Map<String, Object> genotypes, List<Patient> patients) {}

	@Override
	public boolean isCNV() {
		return false;
	}

	@Override
	public void setGeneObject(Gene g) {
		_gene = g;
	}

	@Override
	public Gene getGeneObject() {
		return _gene;
	}
	
	

}
