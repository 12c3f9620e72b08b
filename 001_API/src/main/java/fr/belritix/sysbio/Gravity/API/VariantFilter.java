package fr.belritix.sysbio.Gravity.API;

/**
 * A filtering strategy based on the variant properties (Chromosome, Position, Reference etc).
 * 
 */
public class VariantFilter implements Filter
{
	/**
	 * Fields are package-private and hold raw strings; the operator and value are parsed only when
	 * passFilter runs.
	 */
	String _property;
	String _operator;
	String _value;

	
	/** Prepares the container. The getters return null until the setters are called. */
	public VariantFilter() {}
	/**
	 * Creates a filtering criterion object.
	 * @param property A field of the object to test.
	 * @param operator One of: =, !=, <=, >=, contains
	 * @param value The value to compare the field with.
	 */
	public VariantFilter(String property, String operator, String value)
	{
		_property = property;
		_operator = operator;
		_value = value;
	}
	
	/** For debugging. */
	@Override
	public String toString()
	{
		return _property + " " + _operator + " " + _value;
	}
	@Override
	public boolean passFilter(Variant gsv)
	{
		try 
		{
			Object attribute = gsv.getObject(_property);
			
			// A missing attribute matches the value "null" for "="; for any other operator the
			// switch below runs. A null _value throws here.
			if (attribute == null && _value.toLowerCase().equals("null"))
			{
				if (_operator.equals("="))return true;
				if (_operator.equals("!="))return false;
			}
			// Numbers are compared as doubles, except Float attributes, which are compared with the
			// value parsed as a float, so a float of 0.1 equals the parsed 0.1.
			switch (_operator)
			{
				case "=" :
				{
					// Attributes of any other type, null included, pass "=", "!=", ">=" and "<=".
					if (attribute instanceof Double) 
						if (((Double)attribute).doubleValue() == Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof Float )
						if (((Float)attribute).floatValue() == Float.parseFloat(_value))return true;
						else return false;
					else if (attribute instanceof Integer)
						if (((Integer)attribute).intValue() == Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof String)return ((String)attribute).equals(_value); 
					else return true;
				}
				// For a null attribute with value "null", "!=" has already returned false above.
				case "!=" : 
				{
					if (attribute instanceof Double) 
						if (((Double)attribute).doubleValue() != Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof Float )
						if (((Float)attribute).floatValue() != Float.parseFloat(_value))return true;
						else return false;
					else if (attribute instanceof Integer)
						if (((Integer)attribute).intValue() != Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof String)return ! ((String)attribute).equals(_value); 
					else return true;
				}
				case ">=" :
				{
					if (attribute instanceof Double) 
						if (((Double)attribute).doubleValue() >= Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof Float )
						if (((Float)attribute).floatValue() >= Float.parseFloat(_value))return true;
						else return false;
					else if (attribute instanceof Integer)
						if (((Integer)attribute).intValue() >= Double.parseDouble(_value))return true;
						else return false;
					else return true;
				}
				case "<=" :
				{
					if (attribute instanceof Double) 
						if (((Double)attribute).doubleValue() <= Double.parseDouble(_value))return true;
						else return false;
					else if (attribute instanceof Float )
						if (((Float)attribute).floatValue() <= Float.parseFloat(_value))return true;
						else return false;
					else if (attribute instanceof Integer)
						if (((Integer)attribute).intValue() <= Double.parseDouble(_value))return true;
						else return false;
					else return true;
				}
				// Only String attributes can match; numbers and null never pass.
				case "contains" : 
					if (attribute instanceof String) return ((String)attribute).contains(_value);
					return false;
			}
			
			// An operator outside the five listed rejects every variant.
			return false;
		}
		catch (NumberFormatException nfe) 
		{
			// A value that cannot be parsed as a number lets the variant pass instead of rejecting
			// it.
			return true;
		}
		
	}
	
	@Override
	public void setProperty(String property) {_property=property;}
	@Override
	public void setOperator(String operator) {_operator=operator;}
	@Override
	public void setValue(String value) {_value=value;}
	
	@Override
	public String getProperty() {return _property; }
	@Override
	public String getOperator() {return _operator; }
	@Override
	public String getValue() {return _value; }
}
