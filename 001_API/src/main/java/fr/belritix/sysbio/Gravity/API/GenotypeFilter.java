/*
 * Tests one patient's genotype on a variant against a property label, an operator and a value, all
 * held as strings. passFilter reads the patient's GT call or full genotype field from the Variant
 * and parses it through GenotypeUtils. CNV variants pass every test except GT. Property, operator,
 * value and patient must all be set first, either through the four-argument constructor or through
 * the setters.
 */
package fr.belritix.sysbio.Gravity.API;

import java.util.ArrayList;
import java.util.List;

public class GenotypeFilter implements Filter {
	String _property;
	String _operator;
	String _value;
	
	/**
	 * The patient whose genotype on the variant is tested; the no-argument constructor leaves it
	 * null until setPatient is called.
	 */
	Patient _patient;
	/**
	 * Built on the first getProperties call and then shared; it lists the GT, DP and GQ labels but
	 * not the two ratio labels.
	 */
	private static List<String> _listProperties = null;
	
	public static final String PROPERTY_GT = "GT (HOMREF, HET, HOMALT)";
	public static final String PROPERTY_DP = "Allele Depth (DP)";
	public static final String PROPERTY_GQ = "Quality (GQ)";
	public static final String PROPERTY_MIN_RATIO_HET = "Minimal allele ratio for HET";
	public static final String PROPERTY_MAX_RATIO_HET = "Maximal allele ratio for HET";
	
	
	public GenotypeFilter(String property, String operator, String value, Patient patient) {
		_property = property;
		_operator = operator;
		_value = value;
		_patient = patient;
	}
	
	public GenotypeFilter() {
		
	}
	
	@Override
	public String toString() {
		return _property + " " + _operator + " " + _value;
	}
	
	public void setPatient(Patient p) {
		_patient = p;
	}
	
	public static List<String> getProperties() {
		if (_listProperties == null) {
			_listProperties = new ArrayList<String>();
			
			_listProperties.add(PROPERTY_GT);
			_listProperties.add(PROPERTY_DP);
			_listProperties.add(PROPERTY_GQ);
		}
		
		return _listProperties;
	}
	
	/**
	 * A property matches only by exact equality with one of the label constants above.
	 */
	@Override
	public boolean passFilter(Variant gsv) {
		
		// unmatched operators fall through to the next property's checks
		switch (_property) {
		case PROPERTY_GT:	
			// Only the value is read here and the operator is ignored; any value other than the
			// three calls accepts the variant.
			switch (_value) {
			case "HOMALT":
				return GenotypeUtils.isHomAlt(gsv.getPatientGenotype(_patient));
			case "HET":
				return GenotypeUtils.isHet(gsv.getPatientGenotype(_patient));
			case "HOMREF":
				return GenotypeUtils.isHomRef(gsv.getPatientGenotype(_patient));
			default :
				return true;
			}	
		case PROPERTY_DP:
			if (gsv.isCNV()) return true;
			switch (_operator) {
			case "=":
				// The int depth is compared with the parsed float value, so with operator >= and
				// value 10, a depth of 12 passes and a depth of 8 fails.
				if (GenotypeUtils.DP(gsv.getPatient(_patient)) == Float.valueOf(_value))
					return true;
				return false; 
			case "!=":
				if (GenotypeUtils.DP(gsv.getPatient(_patient)) != Float.valueOf(_value))
					return true;
				return false; 
			case ">=":
				if (GenotypeUtils.DP(gsv.getPatient(_patient)) >= Float.valueOf(_value))
					return true;
				return false; 
			case "<=":
				if (GenotypeUtils.DP(gsv.getPatient(_patient)) <= Float.valueOf(_value))
					return true;
				return false; 
			default:
			}
			
		case PROPERTY_GQ:
			if (gsv.isCNV()) return true;
			switch (_operator) {
			case "=":
				if (GenotypeUtils.GQ(gsv.getPatient(_patient)) == Float.valueOf(_value))
					return true;
				return false;
			case "!=":
				if (GenotypeUtils.GQ(gsv.getPatient(_patient)) != Float.valueOf(_value))
					return true;
				return false;
			case ">=":
				if (GenotypeUtils.GQ(gsv.getPatient(_patient)) >= Float.valueOf(_value))
					return true;
				return false;
			case "<=":
				if (GenotypeUtils.GQ(gsv.getPatient(_patient)) <= Float.valueOf(_value))
					return true;
				return false;
			}
			
		// Genotypes that are neither HOMREF nor HET pass. With value 0.2, a HET call with allele
		// depths 3,17 and DP 20 has a ratio of 17/20 = 0.85 and passes.
		case PROPERTY_MIN_RATIO_HET:
			if (gsv.isCNV()) return true;
			if (GenotypeUtils.isHomRef(gsv.getPatientGenotype(_patient))) {
				if (GenotypeUtils.alternativeAlleleRatio(gsv.getPatient(_patient)) <= Float.valueOf(_value))
					return true;
				else
					return false;
			}
			if (GenotypeUtils.isHet(gsv.getPatientGenotype(_patient))) {
				if (GenotypeUtils.alternativeAlleleRatio(gsv.getPatient(_patient)) >= Float.valueOf(_value))
					return true;
				else
					return false;
			}
			return true;
			
		// This mirrors the minimum test: HOMALT needs a ratio at or above the value and HET one at
		// or below it, so with value 0.8 a HET ratio of 0.85 fails.
		case PROPERTY_MAX_RATIO_HET:
			if (gsv.isCNV()) return true;
			if (GenotypeUtils.isHomAlt(gsv.getPatientGenotype(_patient))) {
				if (GenotypeUtils.alternativeAlleleRatio(gsv.getPatient(_patient)) >= Float.valueOf(_value))
					return true;
				else
					return false;
			}
			if (GenotypeUtils.isHet(gsv.getPatientGenotype(_patient))) {
				if (GenotypeUtils.alternativeAlleleRatio(gsv.getPatient(_patient)) <= Float.valueOf(_value))
					return true;
				else
					return false;
			}
			return true;
			
		}
		
		// Reached only for a property that matches none of the five labels, which rejects the
		// variant.
		return false;
	}
	
	@Override
	public void setProperty(String s) {
		_property = s;
	}
	
	@Override
	public void setOperator(String s) {
		_operator = s;
	}
	
	@Override
	public void setValue(String s) {
		_value = s;
	}
	
	@Override
	public String getProperty() {
		return _property;
	}

	@Override
	public String getOperator() {
		return _operator;
	}

	@Override
	public String getValue() {
		return _value;
	}
}
