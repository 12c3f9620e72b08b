package fr.belritix.sysbio.Gravity.API;

import java.io.Serializable;
import java.util.Map;

/**
 * A class to represent a patient with all the information we have about him/her.
 * 
 */
public class Patient implements Serializable, Comparable<Patient>
{
	/**
	 * Sex and phenotype both use 0 for unknown and share the values 1 and 2, so a value alone does
	 * not say which field it came from.
	 */
	private static final long serialVersionUID = -6092705801414096621L;
	public static final int UNKNOWN = 0;
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	public static final int UNAFFECTED = 1;
	public static final int AFFECTED = 2;
	public static final int CONTROL = 1;
	public static final int NON_CONTROL = 2;
	
	/**
	 * Shared by every Patient; getFather and getMother return null until setCohort has been
	 * called, and the map is looked up by parent name.
	 */
	private static Map<String, Patient> cohort; // The name is not good... Use this static attribute as a cohort is needed to get dad and mom. 
	
	private String name; 
	private String family = null;
	private String father = null;
	private String mother = null;
	private int sex = UNKNOWN;
	private int phenotype = UNKNOWN;
	private int familyType = NON_CONTROL;
	
	
	
	/* Constructors */
	
	public Patient() {name = null;}
	
	public Patient(String name)
	{
		this.name = name;
	}

	public Patient(String name, String family, String father, String mother, int sex, int phenotype)
	{
		this(name);
		this.family = family;
		this.father = father;
		this.mother = mother;
		this.sex = sex;
		this.phenotype = phenotype;
	}



	
	
	/* Getters */
	/** The name of the patient. Unique identifier. */
	public String getName() {return name;}
	public String getShortName() 
	{ 
		String shortName = new String(name); // Try to remove the family name prefix.
		// The family is removed as plain text; a patient without a family keeps the whole name.
		if (family != null) shortName = shortName.replace(family, "");
		// After the family is removed, a separator dash may remain, e.g. "F12-3" with family "F12"
		// becomes "-3" and then "3".
		if (shortName.startsWith("-")) shortName = shortName.substring(1);
		if (shortName.endsWith("-")) shortName = shortName.substring(0,shortName.length()-1);
		
		return shortName;
	}
	/** Family identifier. */
	public String getFamily() {return family;}
	/** Name of the father. Null if he is unknown. */
	public String getFatherName() {if (father==null || father.equals("0") || father.equals(".") || father.equals("-9")) return null; else return father;}
	/** Father's patient instance. Null if unknown. */
	public Patient getFather() {if (cohort != null) return cohort.get(getFatherName()); else return null;}
	/** Name of the mother. Null if she is unknown. */
	public String getMotherName() {if (mother==null || mother.equals("0") || mother.equals(".") || mother.equals("-9")) return null; else return mother;}
	/** Mother's patient instance. Null if unknown. */
	public Patient getMother() {if (cohort != null) return cohort.get(getMotherName()); else return null;}
	/** One of : UNKNOWN, MALE, FEMALE */
	public int getPatientSex() {return sex;}
	/** One of : UNKNOWN, AFFECTED, UNAFFECTED */
	public int getPatientPhenotype() {return phenotype;}
	/** One of : CONTROL, NON_CONTROL */
	public int getPatientFamilyType() {return familyType;}

	
	
	/* Setters */
	public void setName(String name) { this.name = name;}
	public void setFamily_id(String family){ this.family = family;}
	public void setFather(String father) { this.father = father; }
	public void setPaternal_id(String father) { setFather(father); }
	public void setMother(String mother) { this.mother = mother; }
	public void setMaternal_id(String mother) { setMother(mother); }
	/**
	 * Accepts both letter and numeric PED codes; anything else, including "0", maps to UNKNOWN. A
	 * null string throws NullPointerException from the switch.
	 */
	public void setSex(String sex) {switch(sex) {case "M": case "1": this.sex = MALE;break;case "F": case "2": this.sex = FEMALE;break; default: this.sex = UNKNOWN; }}
	/**
	 * "1"/"Unaffected" and "2"/"Affected" are accepted; the match is case sensitive, so "affected"
	 * gives UNKNOWN.
	 */
	public void setPhenotype(String p) {switch(p) {case "1": case "Unaffected": phenotype=UNAFFECTED;break;case "2": case "Affected": phenotype = AFFECTED;break;default:phenotype=UNKNOWN;}}
	/**
	 * Only "2" marks a control family; "1" and every other value leave the patient as NON_CONTROL.
	 */
	public void setControl(String family) { switch (family) { case "1": familyType = NON_CONTROL; break; case "2": familyType = CONTROL; break; default: familyType = NON_CONTROL; break; }}
	
	
	
	/* Other methods */
	/** Gets the patient phenotype as a String. */
	private String getPhenotypeLabel()
	{
		if (phenotype == UNAFFECTED) return "Unaffected";
		else if (phenotype == AFFECTED) return "Affected";
		return "Unknown";
	}
	/** Gets the patient's sex as a String. */
	private String getSexLabel()
	{
		if (sex == MALE) return "Male";
		if (sex == FEMALE) return "Female";
		return "Unknown";
	}
	/** Gets the family type as a String. */
	private String getFamilyLabel()
	{
		if (familyType == CONTROL) return "Control";
		// NON_CONTROL families are labelled "ASD" in longString output.
		if (familyType == NON_CONTROL) return "ASD";
		return "Unknown";
	}
	
	
	
	/* General */
	
	public boolean hasParents() { if (getFatherName() != null && getMotherName() != null) return true; return false;}
	@Override
	public String toString() 
	{
		// Both branches return the name, so the phenotype has no effect on the text.
		if (phenotype == UNKNOWN) return name; 
		else return name;
	}
	public String longString()
	{
		// Uses the raw parent fields, so placeholders such as "0" or null appear as they are.
		return name + " " + father + " " + mother + " " + getSexLabel() + " " + getPhenotypeLabel() + " " + getFamilyLabel(); 
	}
	/** For static cohort. Needed in order to extract dad and mom for each patient. */
	public static void setCohort(Map<String, Patient> coh) { cohort = coh; }


	
	/**
	 * Orders by name only; a null name on either patient throws NullPointerException.
	 */
	@Override
	public int compareTo(Patient o) {
		return this.name.compareTo(o.name);
	}
	
}
