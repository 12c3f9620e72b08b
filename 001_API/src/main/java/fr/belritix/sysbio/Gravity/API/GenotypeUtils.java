package fr.belritix.sysbio.Gravity.API;

import java.util.HashSet;
import java.util.Set;

public class GenotypeUtils {
	// full genotype fields are read as GT:AD:DP:GQ:PL

	
	public static float GQ (String fullGT) {
		return Float.valueOf(fullGT.split(":")[3]);
	}
	
	public static String Phreds (String fullGT) {
		return fullGT.split(":")[4].replaceAll(",", ";");
	}
	
	public static int DP (String fullGT) {
		return Integer.valueOf(fullGT.split(":")[2]);
	}
	
	public static float alternativeAlleleRatio (String fullGT) {
		// Second AD entry divided by DP; for AD "10,5" and DP 15 the ratio is 5/15, about 0.33. A
		// DP of 0 gives Infinity or NaN.
		return Float.parseFloat(fullGT.split(":")[1].split(",")[1]) / Float.parseFloat(fullGT.split(":")[2]);
	}
		
	public static boolean isUndefined(String gt) {
		if (gt.equals("./.") || gt.equals(".|."))
			return true;
		else
			return false;
	}
	public static boolean isHomRef(String gt) {
		if (gt == null) // null => unknown => potential homref 
			return false;
		if (gt.equals("0/0") || gt.equals("0|0"))
			return true;
		else
			return false;
	}
	public static boolean isHomAlt(String gt) {
		if (gt == null) // null => unknown
			return false;
		
		if (gt.equals("1/1") || gt.equals("1|1"))
			return true;
		else
			return false;
	}
	/**
	 * Unlike isHomRef and isHomAlt, a null genotype throws NullPointerException here.
	 */
	public static boolean isHet(String gt) {
		if (gt.equals("0/1") ||
				gt.equals("0|1") ||
				gt.equals("1/0") ||
				gt.equals("1|0"))
			return true;
		else
			return false;
	}
	public static boolean isCarryingVariant(String gt) {
		try {
			// Reads characters 0 and 2, so only single-digit diploid calls such as "0/1" are
			// handled; null or short strings count as not carrying.
			if (gt.charAt(0) == '1' || gt.charAt(2) == '1')
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isPhased(String gt) {
		// Assumes the separator is the second character; a haploid call like "1" throws
		// StringIndexOutOfBoundsException.
		return gt.substring(1, 2).equals("|");
	}
	public static int getPaternalAllele(String gt) {
		if (isPhased(gt))
			return Integer.parseInt(gt.split("\\|")[0]);
		else
			return Integer.parseInt(gt.split("/")[0]);
	}
	
	public static int getMaternalAllele(String gt) {
		if (isPhased(gt))
			return Integer.parseInt(gt.split("\\|")[1]);
		else
			return Integer.parseInt(gt.split("/")[1]);
	}
	
	// Returned inheritance:
	//-1 Unknown
	//0 None (de novo or homref)
	//1 Paternal
	//2 Maternal
	//3 Homozygous
	
	// unlike inheritanceOld, uses the chromosome and the patient's sex
	public static int inheritance (String gt, int sex, String chromosome, String gtDad, String gtMum) {
				
		if (sex == 1) { // sex is male
			if (chromosome.equals("chrX")) {
				if (isCarryingVariant(gt) && isCarryingVariant(gtMum)) // mendelian
					return 2;
				else if (isDeNovo(gt,gtDad,gtMum) || isHomRef(gt)) // ok we know for sure it's a de Novo, or homref
					return 0;
				else return -1; // unknown inheritance
			} else if (chromosome.equals("chrY")) {
				if (isCarryingVariant(gt) && isCarryingVariant(gtDad)) // mendelian
					return 1;
				else if (isDeNovo(gt,gtDad,gtMum) || isHomRef(gt)) // ok we know for sure it's a de Novo, or homref
					return 0;
				else return -1; // unknown inheritance
			}
		} else if (sex == 2) {
			if (chromosome.equals("chrY")) {
			if (isCarryingVariant(gt) && isCarryingVariant(gtDad)) // mendelian
				return 1;
			else if (isDeNovo(gt,gtDad,gtMum) || isHomRef(gt)) // ok we know for sure it's a de Novo, or homref
				return 0;
			else return -1; // unknown inheritance
			}
		}
		// chrMT counts as maternal for both sexes, and also applies to a male whose chromosome was
		// not matched above.
		if (chromosome.equals("chrMT")) {
			if (isCarryingVariant(gt) && isCarryingVariant(gtMum)) // mendelian
				return 2;
			else if (isDeNovo(gt,gtDad,gtMum) || isHomRef(gt)) // ok we know for sure it's a de Novo, or homref
				return 0;
			else return -1; // unknown inheritance
		}
				
		Set<Integer> possibilities = new HashSet<Integer>();
		Set<Integer> possibilities2 = new HashSet<Integer>();
		Set<Integer> observed = new HashSet<Integer>();
		int res = -1;
						
		// possible origins of the alternative alleles: +1 for the father, +2 for the mother
		
		if (isHomRef(gtDad))	possibilities.add(0);		
		if (isHomAlt(gtDad))	possibilities.add(1);		
		// A null parent genotype is treated as possibly passing either allele.
		if (gtDad == null || isHet(gtDad))	{
				possibilities.add(0); possibilities.add(1);
		}
			
		if (isHomAlt(gtMum)) {			
			for (Integer i : possibilities)
				possibilities2.add(i+=2);
			// A HOMALT mother always passes an alternative allele, so origins without one are
			// dropped. For example, a HET father with a HOMALT mother leaves {2,3}.
			possibilities.clear();
		}
		if (gtMum == null || isHet(gtMum)) {
			for (Integer i : possibilities)
				possibilities2.add(i+2);
		}
		
		possibilities.addAll(possibilities2);

		// keep only the origins compatible with the child's genotype
		if (isHomRef(gt))	observed.add(0);		
		if (isHomAlt(gt))	observed.add(3);		
		if (isHet(gt)) {	observed.add(1);observed.add(2); }
		
		possibilities.retainAll(observed);
		
		// If no origin fits, res stays -1, the same as ambiguous, unless one of the overrides
		// below applies.
		if (possibilities.size() == 1)
			res = possibilities.toArray(new Integer[0])[0];
		if (possibilities.size() > 1)
			res = -1;
		
		// These overrides run last and in order; a child with both parents HOMREF always ends with
		// 0, even if HOMALT.
		if (isHomRef(gt))
			res = 0;
		
		if (isHomAlt(gt)) {
			if (isHomRef(gtDad))
				res = 2;
			if (isHomRef(gtMum))
				res = 1;
		}
		
		if (isHomRef(gtDad) && isHomRef(gtMum))
			res = 0;
		
		return res;
	}
	
	
	/**
	 * True when no combination of parental alleles explains the child's genotype, using the same
	 * origin sets as inheritance.
	 */
	public static boolean nonMendelian (String gt, int sex, String chromosome, String gtDad, String gtMum) {
		
		if (sex == 1) { // sex is male
			if (chromosome.equals("chrX")) {
				if (isCarryingVariant(gt) && isCarryingVariant(gtMum) || isHomRef(gt) && !isHomAlt(gtMum)) // mendelian
					return false;				
				else 
					return true; 
			} else if (chromosome.equals("chrY")) {
				if (isCarryingVariant(gt) && isCarryingVariant(gtDad) || isHomRef(gt) && !isHomAlt(gtDad)) // mendelian
					return false;
				else 
					return true; 
			}
		} else if (sex == 2) {
			if (chromosome.equals("chrY")) {
			if (isCarryingVariant(gt) && isCarryingVariant(gtDad) || isHomRef(gt) && !isHomAlt(gtDad)) // mendelian
				return false;				
			else return true; 
			}
		}
		if (chromosome.equals("chrMT")) {
			if (isCarryingVariant(gt) && isCarryingVariant(gtMum) || isHomRef(gt) && !isHomAlt(gtMum)) // mendelian
				return false;
			else
				return true;
		}
				
		Set<Integer> possibilities = new HashSet<Integer>();
		Set<Integer> possibilities2 = new HashSet<Integer>();
		Set<Integer> observed = new HashSet<Integer>();
		boolean res = false;
						
		if (isHomRef(gtDad))	possibilities.add(0);		
		if (isHomAlt(gtDad))	possibilities.add(1);		
		if (gtDad == null || isHet(gtDad))	{
				possibilities.add(0); possibilities.add(1);
		}
			
		if (isHomAlt(gtMum)) {			
			for (Integer i : possibilities)
				possibilities2.add(i+=2);
			possibilities.clear();
		}
		if (gtMum == null || isHet(gtMum)) {
			for (Integer i : possibilities)
				possibilities2.add(i+2);
		}
		
		possibilities.addAll(possibilities2);

		// keep only the origins compatible with the child's genotype
		if (isHomRef(gt))	observed.add(0);		
		if (isHomAlt(gt))	observed.add(3);		
		if (isHet(gt)) {	observed.add(1);observed.add(2); }
		
		possibilities.retainAll(observed);
		
		if (possibilities.size() == 0)
			res = true;
		
		return res;
	}
	
	
	/**
	 * Uses neither sex nor chromosome; phased calls are split into the paternal allele first, then
	 * the maternal one.
	 */
	public static int inheritanceOld (String gt, String gtDad, String gtMum) {
		if (isHomRef(gt))
			return 0;		
		
		// this is something where chromosome name is needed as well as patient's sex
		// right now we don't look if chromosome is chrY for a female patient	
		if (isPhased(gt)) {
			if (isHomAlt(gt)) {
				if (isCarryingVariant(gtMum) && isCarryingVariant(gtDad))
					return 3;
				else if (isCarryingVariant(gtMum))
					return 2;
				else if (isCarryingVariant(gtDad))
					return 1;
				else
					return 0;
			}
			
			if (getPaternalAllele(gt) == 1) {
				if (isCarryingVariant(gtDad))
					return 1;
				else
					return 0;
			} else if (getMaternalAllele(gt) == 1) {
				if (isCarryingVariant(gtMum))
					return 2;
				else 
					return 0;
			}
			return -1;
		} else { // case where genotypes are in 0/1 and not 0|1 form
			if (isHomAlt(gt)) {
				if (isCarryingVariant(gtMum) && isCarryingVariant(gtDad))
					return 3;
				else if (isCarryingVariant(gtMum))
					return 2;
				else if (isCarryingVariant(gtDad))
					return 1;
				else
					return 0;
			}
			// isHet ->  assuming there's no 1/2 => at least 1 allele will be in HomRef
			if (isCarryingVariant(gtDad) && isHomRef(gtMum))
				return 1;
			if (isCarryingVariant(gtMum) && isHomRef(gtDad))
				return 2;
			if (isHomRef(gtMum) && isHomRef(gtDad))
				return 0;
			
			return -1;
		}	
	}
	
	public static boolean isDeNovo(String gt, String gtDad, String gtMum) {
		
		// Missing parental genotypes never count as HOMREF, so a null parent means the call is
		// never de novo.
		if (isCarryingVariant(gt) && isHomRef(gtMum) && isHomRef(gtDad))
			return true;
		
		return false;
	}
}
