/*
 * Contract for a genotype that exposes its text form and its GT call.
 */
package fr.belritix.sysbio.Gravity.API;

public interface Genotype {
	
	public String toString();
	public String getGT();
	
}
