/*
 * Contract for a variant test made of a string property, operator and value, applied through
 * passFilter.
 */
package fr.belritix.sysbio.Gravity.API;

public interface Filter {
	public boolean passFilter(Variant gsv);
	public void setProperty(String s);
	public void setOperator(String s);
	public void setValue(String s);
	public String getProperty();
	public String getOperator();
	public String getValue();
}
