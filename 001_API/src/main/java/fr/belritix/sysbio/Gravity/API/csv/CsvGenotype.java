/*
 * Holds per-sample read counts parsed from the variant table and derives a genotype call from
 * them.
 */
package fr.belritix.sysbio.Gravity.API.csv;

import fr.belritix.sysbio.Gravity.API.Genotype;

public class CsvGenotype implements Genotype{

	private String sac;
	private float af;
	private int depth;
	private int altDepth;
	private static int minAD=1;

	public CsvGenotype() {
	}

	public void setDP(int DP){
		depth=DP;
	}

	public void setAD(int AD){
		altDepth=AD;
	}

	public void setAF(float AF){
		af=AF;
	}

	public void setSAC(String SAC){
		sac=SAC;
	}

	@Override
	public String getGT() {
		// With minAD 1 and depth 10: altDepth 0 gives 0/0, 3 gives 0/1, 9 or more gives 1/1.
		if(altDepth<minAD){
			return "0/0";
		}else if(altDepth>=minAD && altDepth < (depth-minAD)){
			return "0/1";
		}else if(altDepth>=(depth-minAD)){
			return "1/1";
		}
		return null;
	}

	@Override
	public String toString() {
		return getGT()+":"+(depth-altDepth)+","+altDepth+":"+depth+":99:.";
	}

}
