package fr.belritix.sysbio.Gravity.API.gemini;

import fr.belritix.sysbio.Gravity.API.Genotype;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.collections.api.bimap.MutableBiMap;
import org.eclipse.collections.impl.bimap.mutable.HashBiMap;

/**
 * Genotype strings are interned into a shared table so each instance stores only a small int code.
 */
public class GeminiGenotype implements Serializable, Genotype {

	private static final long serialVersionUID = -2477278729079788677L;
	private static MutableBiMap<String,Integer> gts = null;
	private static MutableBiMap<Integer,String> gts_reversed = null;
	
	private int gt;
	private short depth;
	private short altDepth;
	private short qual;
	
	private static boolean overrideGT = false;
	private static int minAD = 1;
	
	/**
	 * Redefine a Genotype from a String like : "0/0":7,4:8:53:41,41,41
	 * @param genotype
	 */
	public GeminiGenotype(String genotype) {
		// Codes are handed out in order of first appearance: the first distinct string gets 0, the
		// next 1.
		if (gts == null) gts = new HashBiMap<String,Integer>();
		String[] fields = genotype.split(":");
		this.gt = gts.getIfAbsentPut(fields[0], gts.size());
		
		// Only the second allele depth is kept; a field with one depth throws
		// ArrayIndexOutOfBoundsException.
		String ADs[] = fields[1].split(",");
		altDepth = Short.parseShort(ADs[1]);
		depth = Short.parseShort(fields[2]);
		// Drops the fraction so "41.7" parses as 41.
		qual = Short.parseShort(fields[3].split("\\.")[0]);
	}


	/**
	 * @param gt : genotype string
	 * @param depth : total depth
	 * @param refDepths : reference allele depth, not used
	 * @param altDepths : alternative allele depth
	 * @param qual
	 * @param phred_homref : not used
	 * @param phred_het : not used
	 * @param phred_homalt : not used
	 */
	public GeminiGenotype(String gt, short depth, short refDepths, short altDepths, short qual, short phred_homref, short phred_het, short phred_homalt) {
		this.depth = depth;
		this.altDepth = altDepths;
		this.qual = qual;
		if (gts == null) gts = new HashBiMap<String,Integer>();
		this.gt = gts.getIfAbsentPut(gt, gts.size());
	}
	
	public static void overrideGT(boolean override) {
		overrideGT = override;
	}
	
	public static void setMinAD(int min) {
		minAD = min;
	}
	
	public static boolean isOverridingGT() {
		return(overrideGT);
	}
	
	@Override
	public String getGT() {
		// With minAD 1 and depth 10: altDepth 0 gives 0/0, 1 to 8 gives 0/1, 9 or 10 gives 1/1.
		if (overrideGT) {
			if (altDepth < minAD)  return("0/0");
			if (altDepth >= minAD && altDepth < (depth - minAD)) return("0/1");
			if (altDepth >= (depth - minAD)) return("1/1");
		}
		// The reversed table is a view of the shared table, so strings first seen later are found
		// too.
		if (gts_reversed == null) gts_reversed = gts.inverse();
		return gts_reversed.get(gt);
	}

	@Override
	public String toString() {
		// Reference depth is derived as depth minus altDepth; the last field is always ".".
		return getGT()+":"+(depth-altDepth)+","+altDepth+":"+depth+":"+qual+":.";
	}

	// The code only means something in the table of this run, so the genotype string is stored
	// and interned again when read back.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(gts.inverse().get(gt));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (gts == null) gts = new HashBiMap<String,Integer>();
		gt = gts.getIfAbsentPut(in.readUTF(), gts.size());
	}
}
