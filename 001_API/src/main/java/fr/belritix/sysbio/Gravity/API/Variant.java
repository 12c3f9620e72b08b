package fr.belritix.sysbio.Gravity.API;

import java.util.List;
import java.util.Map;

/**
 * An interface to hold variant data.
 * 
 */
public interface Variant
{
	/** The position of the variant in the chromosome. */
	int getPosition();
	
	/**
	 * The quality of the variant call.
	 */
	float getQuality();
	
	String getFilter();
	
	/** The chromosome number. */
	String getChromosome();
	
	/** The gene symbol if known. */
	String getGene();
	
	/** Returns the gene as an instance of the Gene class. */
	Gene getGeneObject();
	
	/** Set the Gene corresponding to the gene this genetic variant is located in. */
	void setGeneObject(Gene g);
	
	String getReference();
	
	String getAlternative();
	
	/**
	 * The genotype of the given patient for this variant.
	 */
	String getPatientGenotype(Patient developpedPatient);
	
	String getPatientGenotypeEnlarged4CNVs(Patient developpedPatient);
	
	String getPatientGenotypeEnlarged4CNVsFiltered(Patient developpedPatient);
	
	/** 
	 * Gets the variant impact in an HTML format.
	 */
	String getHTMLtooltip(Patient patient, Patient parent);
	/**
	 * Tooltip variants for a trio, or for several patients with their parents.
	 */
	String getHTMLtooltip(Patient patient, Patient father, Patient mother);
	String getHTMLtooltip(List<Patient> patients, List<Patient> parents);
	
	/**
	 * The text for patient p on this variant.
	 */
	String getPatient(Patient p);
	
	/** The Allele Frequency on the cohort this variant was extracted from. */
	Double cohortFrequency();
	
	/** The highest Allele Frequency found, or null. */
	Double maxAlleleFrequency();
	
	/** Stores the genotypes of the patients. */
	void setGenotypes(Map<String, Object> genotypes, List<Patient> pats);
	
	/** A set of all available fields. */
	List<String> listAttributes();
	
	/** Is the variant a CNV? */
	boolean isCNV();
	
	/** Returns the string representation of the impact. */
	String impact();
	
	/** Each impact type has a score corresponding to its importance. Higher means more important. */
	int impactPriority();
	
	/** Impact severity as defined by snpeff. */
	String impactSeverity();
	
	/**
	 * CADD scores; null when no score is present.
	 */
	Float cadd();
	
	Float cadd_scaled();
	
	/** Looks for a similar CNV of the given patient. Null if it finds none. */
	Variant getSimilarCNV(Patient p);
	
	/** Returns the object corresponding to this field. */
	Object getObject(String field);
	
	
	/** The number of patients. */
	int getNumberOfPatients();
	
	/**
	 * Forces implementations to state their own text form.
	 */
	@Override
	String toString();
}
