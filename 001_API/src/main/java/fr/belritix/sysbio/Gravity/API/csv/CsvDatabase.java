/*
 * Loads a tab-separated variant table into memory and answers the VariantDatabase queries from it.
 * load() must run first. It reads the header to create patients from per-sample columns and typed
 * variant attributes from the rest, then turns each row into a CsvVariant with one CsvGenotype per
 * patient. It then loads the bundled HGNC gene table and attaches each variant to a gene by
 * symbol, by alias, or to a newly created gene. Queries read the shared variant list, patient list
 * and gene map, and the filtered ones set filters on the stored gene objects themselves.
 */
package fr.belritix.sysbio.Gravity.API.csv;

import fr.belritix.sysbio.Gravity.API.Filter;
import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.VariantDatabase;
import fr.belritix.sysbio.Gravity.API.events.DatabaseListener;
import fr.belritix.sysbio.Gravity.API.gemini.HgncGene;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CsvDatabase implements VariantDatabase{

	private String _csvFile;
	/**
	 * One entry per data row, in file order; the attribute-listing methods read the attribute
	 * names of the first entry.
	 */
	private List<CsvVariant> _variants;
	private List<Patient> _patients;
	/**
	 * Keyed by gene symbol; filled from the HGNC resource, then extended by affectVariant2Genes
	 * with symbols the resource lacks.
	 */
	private Map<String, CsvGene> _genes;
	private Map<String,Patient> _patientsByName;

	/**
	 * Only stores the path and empty containers; nothing is read until load().
	 */
	public CsvDatabase(String csvFile){
		_csvFile=csvFile;
		_variants=new ArrayList<>();
		_patients=new ArrayList<>();
		_patientsByName=new HashMap<>();
		_genes=new HashMap<>();
	}

	public static void main(String[] args) {
		// Loads the file given as first argument, or a fixed default path, and prints one gene's
		// details and variant count; getGene returns null for an absent symbol, so the calls below
		// need it present.
		CsvDatabase test=new CsvDatabase(args.length>0?args[0]:"/Users/jdoe/Data/HERCULES/variants/M004.csv");
		test.load();

		System.out.println("CROCC \n"+test.getGene("CROCC").getDetails());
		System.out.println("variants: "+test.getGene("CROCC").getVariants().size());

	}
	/**
	 * Listeners are not kept, so progress events go nowhere; the fire and remove methods are empty
	 * too.
	 */
	@Override
	public void addDatabaseListener(DatabaseListener databaseListener) {
	}

	@Override
	public void fireDatabaseProgressChange(String task, int current, int max) {
	}

	@Override
	public List<Gene> getAllGenes() {
		return new ArrayList<Gene>(_genes.values());
	}

	@Override
	public Set<String> getAllGenesNames() {
		System.out.println("all genes names size: "+_genes.keySet().size());
		return new HashSet<>(_genes.keySet());
	}

	@Override
	public Set<String> getFamilies() {
		Set<String> s=new HashSet<>();
		for(Patient p : _patients){
			s.add(p.getFamily());
		}
		return s;
	}

	@Override
	public Patient getFather(Patient p) {
		// Looks the father up by name among loaded patients; null when no patient has that name.
		return getPatient(p.getFatherName());
	}

	@Override
	public Gene getGene(String geneName) {
		return _genes.get(geneName);
	}

	@Override
	public Gene getGene(String geneName, List<Filter> filters) {
		// A known gene is the stored object, so the filters set below stay on it for later
		// callers; an unknown name gets a fresh HgncGene holding only its symbol, never added to
		// the map.
		Gene g=_genes.get(geneName);
        if(g==null){
            g=new HgncGene();
            ((HgncGene)g).setGene(geneName);
        }
		g.setFilters(filters);
		return g;
	}

	@Override
	public List<Gene> getGenesCarryingVariant() {
		List<Gene> l=new ArrayList<>();
		for(CsvGene gg : _genes.values()){
			if(gg.hasVariant()){
				l.add(gg);
			}
		}
		return l;
	}

	@Override
	public List<Gene> getGenesCarryingVariant(List<Filter> filters) {
		List<Gene> l=getGenesCarryingVariant();
		List<Gene> toRemove=new ArrayList<>();
		// setFilters changes each stored gene, so these filters also hold for later filtered
		// checks; misses are collected and removed after the loop rather than during iteration.
		for(Gene g : l){
			g.setFilters(filters);
			if(!g.hasFilteredVariant()){
				toRemove.add(g);
			}
		}
		l.removeAll(toRemove);
		return l;
	}

	@Override
	public List<Gene> getGenesCarryingVariant(Patient p) {
		List<Gene> l = getGenesCarryingVariant();
		List<Gene> newL = new ArrayList<Gene>(l);
		for (Gene g : l) {
			if (!g.carryAVariant(p)) {
				newL.remove(g);
			}
		}
		return newL;
	}

	@Override
	public List<Gene> getGenesCarryingVariant(Patient p, List<Filter> filters) {
		// The call above has already set the filters on each gene, which carryAFilteredVariant
		// relies on.
		List<Gene> l = getGenesCarryingVariant(filters);
		List<Gene> newL = new ArrayList<Gene>(l);
		for (Gene g : l) {
			if (!g.carryAFilteredVariant(p)) {
				newL.remove(g);
			}
		}
		return newL;
	}

	@Override
	public List<String> getImpactsOfSeverity(String severity) {
		// The set keeps each impact name once however many variants share it; the list is then
		// ordered by ascending CsvVariant.impactPriority.
		Set<String> s=new HashSet<>();
		for(CsvVariant v : _variants){
			if(v.impactSeverity().equals(severity)){
				s.add(v.impact());
			}
		}
		List<String> l=new ArrayList<>(s);
		Collections.sort(l, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return Integer.compare(CsvVariant.impactPriority(o1),CsvVariant.impactPriority(o2));
			}
		});
		return l;
	}

	@Override
	public Patient getMother(Patient p) {
		return getPatient(p.getMotherName());
	}

	@Override
	public List<Patient> getPatients() {
		// Returns the live list, so a caller's changes affect every later query.
		return _patients;
	}

	@Override
	public List<Patient> getPatients(String family) {
		List<Patient> l=new ArrayList<Patient>();
		for(Patient p : _patients){
			// Patients with no family never match, even when family is null.
			if(p.getFamily()!=null && p.getFamily().equals(family)){
				l.add(p);
			}
		}
		return l;
	}

	/**
	 * Linear search by exact name, returning the first match or null; the header pass uses it to
	 * avoid creating one patient twice.
	 */
	private Patient getPatient(String name){
		for(Patient p : _patients){
			if(p.getName().equals(name)){
				return p;
			}
		}
		return null;
	}
	
	@Override
	public List<Patient> getPatientsWithParents() {
		List<Patient> l=new ArrayList<>();
		for(Patient p : _patients){
			// Both parent names must resolve to loaded patients for the child to be listed.
			if(getFather(p)!=null && getMother(p)!=null){
				l.add(p);
			}
		}
		return l;
	}

	@Override
	public boolean hasPedigree() {
		return false;
	}

	@Override
	public List<String> listVariantAttributes() {
		// Needs at least one loaded variant: with none, get(0) throws IndexOutOfBoundsException,
		// as in the listing methods below.
		return _variants.get(0).listAttributes();
	}

	@Override
	public List<String> listFrequencyAttributes() {
		List<String> allAtt=_variants.get(0).listAttributes();
		List<String> l=new ArrayList<String>();
		// Two fixed labels come first, then every attribute whose name starts with aaf_.
		l.add("maximum allele frequency");
		l.add("cohort frequency");
		for(String a : allAtt){
			if(a.startsWith("aaf_")){
				l.add(a);
			}
		}
		return l;
	}

	@Override
	public List<String> listCNVsAttributes() {
		return null;
	}

	@Override
	public List<String> listPathoAttributes() {
		List<String> allAtt=_variants.get(0).listAttributes();
		List<String> l=new ArrayList<String>();
		for(String a : allAtt){
			// cadd and dann match anywhere in the name, the rest by prefix; a name passing several
			// tests is still added once.
			if(a.contains("cadd") || a.contains("dann") || a.startsWith("clinvar_") || a.startsWith("polyphen_") || a.startsWith("sift_")){
				l.add(a);
			}
		}
		return l;
	}

	@Override
	public List<String> listOtherAttributes() {
		List<String> allAtt=_variants.get(0).listAttributes();
		List<String> l=new ArrayList<String>(allAtt);
		// What remains after removing the frequency, CNV (skipped when null) and pathogenicity
		// groups and two named columns counts as other.
		l.removeAll(listFrequencyAttributes());
		List<String> cnvAtt=listCNVsAttributes();
		if(cnvAtt!=null){
			l.removeAll(cnvAtt);
		}
		l.removeAll(listPathoAttributes());
		l.remove("cohort_frequency");
		l.remove("max_aaf_all");
		
		
		return l;
	}

	@Override
	public List<String> listVariantImpacts() {
		Set<String> s=new HashSet<>();
		for(CsvVariant v : _variants){
			s.add(v.impact());
		}
		List<String> l=new ArrayList<>(s);
		Collections.sort(l, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return Integer.compare(CsvVariant.impactPriority(o1),CsvVariant.impactPriority(o2));
			}
		});
		return l;
	}

	@Override
	public void load() {
		// loadGenes replaces the gene map, and affectVariant2Genes needs both the variants and
		// that map, so this order is required.
		loadVariants();
		loadGenes();
		affectVariant2Genes();
		for(Patient p : getPatients()){
			System.out.println(p);
		}
	}

	private void loadVariants() {
		try {
			BufferedReader br=new BufferedReader(new FileReader(_csvFile));
			try {
				String line=br.readLine();
				// Each header label names a column, and its index is reused to read the same
				// column in every data row.
				String[] labels=line.split("\t");
				//set patient and special attributes (FS, CADD_phred, Kaviar...)
				for (int i = 0; i < labels.length; i++) {
					// Per-sample column: the text before the first dot is the patient name, so
					// P1.AD and P1.DP both map to patient P1.
					if(labels[i].endsWith(".AD") || labels[i].endsWith(".AF") || labels[i].endsWith(".DP") || labels[i].endsWith(".SAC")){
						String[] spl = labels[i].split("\\.");
						if(getPatient(spl[0])==null){
							//patient not existing yet
							_patients.add(new Patient(spl[0]));
						}
					}else{
						// Registers the column's value type on CsvVariant, text by default; the
						// row switch below must list the same labels so values match their
						// declared type.
						switch(labels[i]){
						case "FS":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "CADD_phred":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "Kaviar_AF":CsvVariant.createAttribute(labels[i], CsvVariant.DOUBLE_ATTRIBUTE);break;
						case "Kaviar_AC":CsvVariant.createAttribute(labels[i], CsvVariant.INT_ATTRIBUTE);break;
						case "Kaviar_AN":CsvVariant.createAttribute(labels[i], CsvVariant.INT_ATTRIBUTE);break;
						case "POS":CsvVariant.createAttribute(labels[i], CsvVariant.INT_ATTRIBUTE);break;
						case "SIFT_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "Polyphen2_HVAR_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "Polyphen2_HDIV_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "DANN_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "MutationAssessor_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						case "MutationTaster_score":CsvVariant.createAttribute(labels[i], CsvVariant.FLOAT_ATTRIBUTE);break;
						default:CsvVariant.createAttribute(labels[i], CsvVariant.TEXT_ATTRIBUTE);
						}
					}
				}
				//instantiate each CsvVariant
				while((line=br.readLine())!=null){
					String[] l=line.split("\t");
					CsvVariant v=new CsvVariant();
					// Each row starts with a zeroed genotype for every patient, so a sample column
					// that is missing leaves default counts.
					Map<Patient,CsvGenotype> gts=new HashMap<>();
					for(Patient p : _patients){
						gts.put(p,new CsvGenotype());
					}
					// Bounded by the row's own length; String.split drops trailing empty fields,
					// so trailing empty cells are never set.
					for (int i = 0; i < l.length; i++) {
						if(labels[i].endsWith(".AD") || labels[i].endsWith(".AF") || labels[i].endsWith(".DP") || labels[i].endsWith(".SAC")){
							String[] spl = labels[i].split("\\.");
							CsvGenotype g = gts.get(getPatient(spl[0]));
							switch(spl[1]){
							// Only the second comma-separated count is kept, e.g. "12,8" stores 8, and a
							// single count stores 0; "." leaves the zeroed value.
							case "AD":if(!l[i].equals(".")){String[] ad=l[i].split(",");g.setAD(ad.length>1?Integer.parseInt(ad[1]):0);}break;
							case "AF":if(!l[i].equals(".")){g.setAF(Float.parseFloat(l[i]));}break;
							case "DP":if(!l[i].equals(".")){g.setDP(Integer.parseInt(l[i]));}break;
							case "SAC":g.setSAC(l[i]);break;
							}
						}else{
							switch(labels[i]){
							// A '.' cell is stored as null; other text must parse as the declared
							// number, or the uncaught NumberFormatException ends the load.
							case "FS":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "CADD_phred":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "Kaviar_AF":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Double.parseDouble(l[i]));}break;
							case "Kaviar_AC":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], new Integer(l[i]));}break;
							case "Kaviar_AN":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], new Integer(l[i]));}break;
							case "POS":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], new Integer(l[i]));}break;
							case "SIFT_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "Polyphen2_HVAR_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "Polyphen2_HDIV_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "DANN_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "MutationAssessor_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							case "MutationTaster_score":if(l[i].equals(".")){v.setAttribute(labels[i], null);}else{v.setAttribute(labels[i], Float.parseFloat(l[i]));}break;
							default:v.setAttribute(labels[i], l[i]);break;
							}
						}
					}
					v.setGenotypes(gts);
					_variants.add(v);
				}
				// toMap throws on duplicate names, which the getPatient check in the header pass
				// prevents.
				_patientsByName=_patients.stream().collect(Collectors.toMap(Patient::getName, patient -> patient));
				Patient.setCohort(_patientsByName);
				System.out.println("nb variants "+_variants.size());
			} catch (IOException e) {
				// A read error is only printed, leaving the variants read so far in place.
				e.printStackTrace();
			}finally{
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			// A missing input file is rethrown unchecked, so load() fails instead of leaving an
			// empty database.
			throw new UncheckedIOException(e);
		}
	}

	private void loadGenes() {
		Map<String, CsvGene> genes=new HashMap<String, CsvGene>();
		_genes=new HashMap<>();
		// Reads the HGNC table bundled on the classpath; its first line is a header and is
		// skipped.
		BufferedReader br=new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/hgnc_complete_set.txt")));
		try {
			String line=br.readLine();//header
			while((line=br.readLine())!=null){
				String[] l=line.split("\t");
				CsvGene g=new CsvGene();
				g.setGene(l[1]);
				// Withdrawn entries keep only their symbol and status text, with no location or
				// ids.
				if(l[2].equals("entry withdrawn")){//gene deleted
					g.setDescription(l[2]);
				}else{
					// The location is cut at the first q, then at the first p: 1p36.33 gives 1,
					// Xq28 gives X.
					g.setChrom(l[6].split("q")[0].split("p")[0]);
					g.setLocus(l[6]);
					g.setDescription(l[2]);
					// split drops trailing empty columns, so short rows may lack indexes 18 and
					// 19.
					if(l.length>=19){g.setEntrez_id(l[18]);}
					if(l.length>=20){g.setEnsemble_gene_id(l[19]);}
					g.setSynonym(l[8]);
					g.setPreviousNames(l[10]);
					g.setHgnc_id(l[0]);
				}
				// Keyed by getName(); a repeated symbol replaces the earlier entry.
				genes.put(g.getName(), g);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		_genes.putAll(genes);
		System.out.println("Number of genes: "+_genes.size());
	}

	private void affectVariant2Genes(){
		System.out.println("Building aliases index");
		//fill aliases index
		Map<String,CsvGene> geneAliases=new HashMap<String, CsvGene>();
		// An alias shared by two genes maps to whichever the map visits last, in unspecified
		// order.
		for(CsvGene g : _genes.values()){
			for(String a : g.getAliases()){
				geneAliases.put(a, g);
			}
		}
		System.out.println("Aliases index built");
		//now we add variants
		for(CsvVariant gv : _variants){
			// An exact symbol match wins over an alias, even when that symbol is also another
			// gene's alias.
			if(_genes.get(gv.getGene())!=null){
				_genes.get(gv.getGene()).addVariant(gv);
			}else{
				boolean added=false;
				if(geneAliases.get(gv.getGene())!=null){
					geneAliases.get(gv.getGene()).addVariant(gv);
					added=true;
				}
				if(!added){
					//create a CsvGene
					CsvGene g=new CsvGene();
					g.setGene(gv.getGene());
					g.setDescription("created because not in HGNC file");
					_genes.put(g.getName(), g);
					g.addVariant(gv);
				}
			}
		}
	}

	@Override
	public int numberOfVariants() {
		return _variants.size();
	}
	
	@Override
	public void removeDatabaseListener(DatabaseListener databaseListener) {
	}

	@Override
	public String getInfos() {
		String s="<html>";
		// The file name is the text after the last '/'; a path without '/' is shown whole.
		String[] sp = _csvFile.split("/");
		s+="<b>File: </b>"+sp[sp.length-1]+"<br/>";
		s+="<hr/>";
		// Counts only genes with at least one variant, not the whole HGNC table.
		s+="<b>Nb genes: </b>"+getGenesCarryingVariant().size()+"<br/>";
		s+="<b>Nb variants: </b>"+numberOfVariants()+"<br/>";
		s+="<b>Nb patients: </b>"+getPatients().size()+"<br/>";
		return s;
	}

	/**
	 * Empty: data is read once by load() and not refreshed here.
	 */
	@Override
	public void reload(List<String> geneset, List<Filter> filters) {
	}

}
