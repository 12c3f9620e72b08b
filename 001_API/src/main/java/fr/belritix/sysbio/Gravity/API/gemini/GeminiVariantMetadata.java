/*
 * Maps each attribute name to its query column index, and that index to a type code and to a dense
 * position among attributes of the same type, so values of each type can sit in an array sized by
 * getSize. Type names such as "VARCHAR" or "REAL" map to codes through a static table built on the
 * first addAttribute.
 */
package fr.belritix.sysbio.Gravity.API.gemini;

import java.util.Set;

import org.eclipse.collections.impl.map.mutable.primitive.ObjectShortHashMap;
import org.eclipse.collections.impl.map.mutable.primitive.ShortShortHashMap;

public final class GeminiVariantMetadata {

	// name -> query index
	private ObjectShortHashMap<String> name2queryIndex = new ObjectShortHashMap<String>();
	
	// query index -> index among the attributes of the same type
	private ShortShortHashMap queryIndex2index = new ShortShortHashMap(); 
	
	// query index -> type
	private ShortShortHashMap queryIndex2type = new ShortShortHashMap();
	
	public static final short TYPE_TEXT = 1;
	public static final short TYPE_INTEGER = 2;
	public static final short TYPE_FLOAT = 3;
	public static final short TYPE_BOOLEAN = 4;

	private static ObjectShortHashMap<String> types = null;
	
	private ShortShortHashMap typesCounters = new ShortShortHashMap();
	
	private static void initializeTypes() {
		types = new ObjectShortHashMap<String>();
		types.put("TEXT", TYPE_TEXT);
		types.put("VARCHAR", TYPE_TEXT);
		types.put("INT", TYPE_INTEGER);
		types.put("INTEGER", TYPE_INTEGER);
		types.put("REAL", TYPE_FLOAT);
		types.put("FLOAT", TYPE_FLOAT);
		types.put("DECIMAL", TYPE_FLOAT);
		types.put("BOOL", TYPE_BOOLEAN);
		types.put("BOOLEAN", TYPE_BOOLEAN);
	}
	
	public void addAttribute(String name, short queryIndex, String type) {
		 if (types == null) initializeTypes();
		 short typeIndex = types.get(type);
		 // getIfAbsentPut returns the count before the increment, so adding "a" INT, "b" TEXT and
		 // "c" INTEGER gives positions 0, 0 and 1.
		 short attributeIndex =  typesCounters.getIfAbsentPut(typeIndex, (short) 0);
		 typesCounters.addToValue(typeIndex,  (short) 1);
		 name2queryIndex.put(name, queryIndex);
		 queryIndex2index.put(queryIndex, attributeIndex);
		 queryIndex2type.put(queryIndex, typeIndex);
	}
	
	public short getIndex(String name) {
		// Resolves the name to its query index first, then to the position within its type.
		return(queryIndex2index.get(name2queryIndex.get(name)));
	}
	
	public short getIndex(short queryIndex) {
		return(queryIndex2index.get(queryIndex));
	}
	
	public short getType(String name) {
		return(queryIndex2type.get(name2queryIndex.get(name)));
	}
	
	public short getType(short queryIndex) {
		return(queryIndex2type.get(queryIndex));
	}
	
	public Set<String> getAttributes() {
		return(name2queryIndex.keySet());
	}
	
	/**
	 * Returns the number of attributes added with that type, or 0 if none were.
	 */
	public short getSize(short type) {
		return(typesCounters.getIfAbsent(type, (short) 0));
	}
}
