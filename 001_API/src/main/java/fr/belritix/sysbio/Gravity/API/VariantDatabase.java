package fr.belritix.sysbio.Gravity.API;

import fr.belritix.sysbio.Gravity.API.events.DatabaseListener;

import java.util.List;
import java.util.Set;

/**
 * The interface that needs to be implemented by any database connector/loader. 
 * 
 */
public interface VariantDatabase
{
	// Methods
	/** Load data from storage. */
	void load();
	/** Reload data from storage. */
	void reload(List<String> fieldFilters, List<Filter> filters);
		
	/** Returns all the gene names. */
	Set<String> getAllGenesNames();
	
	/** Returns the Gene object corresponding to the gene name. */
	Gene getGene(String gene);
	
	/** Returns the Gene object corresponding to the gene name and filtered. */
	Gene getGene(String name2, List<Filter> filters);
	
	/** The number of variants in the cohort. */
	int numberOfVariants();
	
	/** Get all the genes with at least 1 variant. */
	List<Gene> getGenesCarryingVariant();
	
	/** Obtain the genes containing variants and that validate a list of filters. */
	List<Gene> getGenesCarryingVariant(List<Filter> filters);
	
	/** Get all the genes with at least 1 variant of a patient. */
	List<Gene> getGenesCarryingVariant(Patient guy);
	
	/** Obtain the genes containing variants of a patient and that validate a list of filters. */
	List<Gene> getGenesCarryingVariant(Patient guy, List<Filter> filters);
	
	/** Obtain all the Gene objects available with annotations. */
	List<Gene> getAllGenes();
	
	/** Is there any PED file attached. */
	boolean hasPedigree();
	
	/** The families' identifiers of the patients. */
	Set<String> getFamilies();
	
	/** The patient DNA source ID's. */
	List<Patient> getPatients();
	
	/** The patient DNA source ID's with a given family ID. */
	List<Patient> getPatients(String family);
	
	/** Returns list of patients with known parents. */
	List<Patient> getPatientsWithParents();
	
	/** Get the father of a given patient. */
	Patient getFather(Patient p);
	
	/** Get the mother of a given patient. */
	Patient getMother(Patient p);
	
	/** Variant properties. */
	List<String> listVariantAttributes();
	/** Frequency properties. */
	List<String> listFrequencyAttributes();
	/** Variant pathogenicity properties. */
	List<String> listPathoAttributes();
	/** CNVS attributes. */
	List<String> listCNVsAttributes();
	/** Other potential filtering attributes. */
	List<String> listOtherAttributes();
	
	/** The variant impacts. */
	List<String> listVariantImpacts();
	
	/** Get all the impacts of a given severity. */
	List<String> getImpactsOfSeverity(String severity);
	
	/* Events */
		
	/** Listeners notified of the loading progress with a status message. */ 
	void addDatabaseListener(DatabaseListener listener);
	/**
	 * Listeners removed here receive no further progress events.
	 */
	void removeDatabaseListener(DatabaseListener listener);
	/**
	 * Sends a status message with a count of finished steps out of a total to every registered
	 * listener.
	 */
	void fireDatabaseProgressChange(String status, int done, int total);	
	
	/** Get some text describing the annotations found in the loaded data. */
	String getInfos(); 
	
	
}
