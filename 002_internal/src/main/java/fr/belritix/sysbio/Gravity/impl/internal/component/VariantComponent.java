/*
 * Builds a Swing panel that sums up one variant as a colored icon on the left and stacked text
 * rows on the right, and reacts to the mouse. The constructor picks the content from the global
 * control panel's mode. Trio mode shows an inheritance glyph with the patient's and parents'
 * genotypes. Comparison mode shows which of two selected patients carry the variant. Both builders
 * read display fields from the variant and field lists from the global Gravity properties; a
 * single click copies the locus, a double click opens the configured BAM server URL in a browser,
 * and hovering makes tooltips appear at once and stay.
 */
package fr.belritix.sysbio.Gravity.impl.internal.component;

import fr.belritix.sysbio.Gravity.API.GenotypeUtils;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.gemini.GeminiVariant;
import fr.belritix.sysbio.Gravity.impl.internal.ServicesUtil;
import fr.belritix.sysbio.Gravity.impl.internal.utils.TextIcon;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class VariantComponent extends JPanel {

	private static final long serialVersionUID = 7509261632709822142L;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null,
	 * and that panel gets no content and no mouse listener.
	 */
	private Variant variant; 

	
	/**
	 * Create the panel.
	 */
	public VariantComponent() {

	}
	public VariantComponent(final Variant var) {
		super();
		this.variant = var;
		// The two mode flags are checked independently; if neither is set, the panel has no child
		// components but still receives the mouse listener below.
		if (ServicesUtil.controlPanel.isFamilyTrio())
			initComponentsFamilyTrio();
		if (ServicesUtil.controlPanel.isComparisonMode())
			initComponentsComparisonMode();
		
	    addMouseListener(new MouseAdapter() {
	    	// The shared ToolTipManager defaults are captured once, when the first listener is
	    	// created, so that mouseExited can put them back. These values are global to the whole
	    	// application, not to this panel.
	    	static final int defaultInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();
	    	static final int defaultTimeout = ToolTipManager.sharedInstance().getDismissDelay();
	        // A zero initial delay and the largest dismiss delay make the tooltip set by the init
	        // methods show at once and stay until the pointer leaves.
	        public void mouseEntered(MouseEvent e) {
	            ToolTipManager.sharedInstance().setInitialDelay(0);
	            ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
	        }

	        public void mouseExited(MouseEvent e) {
	            ToolTipManager.sharedInstance().setInitialDelay(defaultInitialDelay);
	            ToolTipManager.sharedInstance().setDismissDelay(defaultTimeout);
	        }
	        // Swing delivers a double click as one event with count 1 followed by one with count
	        // 2, so a double click also copies the locus before the browser opens. The copied text
	        // is chromosome:position, for example chr1:1000.
	        public void mouseClicked(MouseEvent e) {
	        	if (e.getClickCount()==1) {
	        		StringSelection stringSelection = new StringSelection(variant.getChromosome()+":"+variant.getPosition());
	        		Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
	        		clpbrd.setContents (stringSelection, null);
	        	}
	        	
	        	if (e.getClickCount()==2) {
	        		try {							
	        			// Fill the configured BAM server URL template with the variant locus
	        			String url = (String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.BAMserver");
						
						// The window runs from 100 bases before the position to 100 bases past the
						// longer allele. Example: chr1 at 1000 with reference A and alternative
						// ATG gives START 900, END 1000+100+3 = 1103 and POSITION chr1:900-1103.
						String LOCUS = var.getChromosome()+":"+var.getPosition();
						String POSITION = var.getChromosome()+":"+(var.getPosition()-100)+"-"+(var.getPosition()+100+Math.max(var.getReference().length(), var.getAlternative().length()));
        				String CHR = var.getChromosome();
        				String START = ""+(var.getPosition()-100);
        				String END = ""+(var.getPosition()+100+Math.max(var.getReference().length(), var.getAlternative().length()));
        				// Joins the patient's name with the selected father and mother using ';';
        				// the parents are concatenated as objects, so their string form is used.
        				String INDIVIDUALS = ServicesUtil.controlPanel.getSelectedPatient().getName()+";"+ServicesUtil.controlPanel.getSelectedFather()+";"+ServicesUtil.controlPanel.getSelectedMother();
        				String FAMILY = ServicesUtil.controlPanel.getSelectedPatient().getFamily();
					
						// Each placeholder is replaced wherever it occurs in the template; a
						// template that lacks a placeholder simply does not use that value.
						url = url.replaceAll("%POSITION%", POSITION);
						url = url.replaceAll("%CHR%", CHR);
						url = url.replaceAll("%START%", START);
						url = url.replaceAll("%END%", END);
						url = url.replaceAll("%LOCUS%", LOCUS);
						url = url.replaceAll("%INDIVIDUALS%", INDIVIDUALS);
						url = url.replaceAll("%FAMILY%", FAMILY);
						
						System.out.println(url);
						// Desktop.browse throws UnsupportedOperationException where browsing is
						// not available; that case, a malformed URI and I/O errors all end in the
						// error dialog below.
						Desktop.getDesktop().browse(new URI(url));
					} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
						JOptionPane.showMessageDialog(VariantComponent.this, e1.getMessage(), "Gravity", JOptionPane.ERROR_MESSAGE);
					}
	        		
	        	}
	        }
	        public void mousePressed(MouseEvent e) {
	        	// The darkened look-and-feel panel color gives press feedback; release restores
	        	// the look-and-feel default, not any color set on this panel before.
	        	setBackground(UIManager.getColor ( "Panel.background" ).darker());
	        }
	        public void mouseReleased(MouseEvent e) {
	        	setBackground(UIManager.getColor ( "Panel.background" ));
	        }

	    });

	}
	public Variant getVariant() {
		return variant;
	}

	
	/**
	 * The left-hand icon label; each init method creates a fresh one.
	 */
	private JLabel labelIcon;
	
	
	/**
	 * Comparison view: the icon shows which of patients A and B carry the variant, and the text
	 * rows show the protein change or impact, genotypes, an optional deleteriousness score and
	 * frequencies.
	 */
	private void initComponentsComparisonMode() {
		setLayout(new MigLayout("fill, ins 5, gap 0 0", "", ""));
		setBorder(BorderFactory.createEtchedBorder());

		labelIcon = new JLabel();
		
		int fontStyle = Font.PLAIN;
			
		// Carrier status decides the icon text: AB when both carry, A- when only A carries, and -B
		// otherwise, which also covers the case where neither carries.
		boolean carriedByA = GenotypeUtils.isCarryingVariant(variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatientA()));			
		boolean carriedByB = GenotypeUtils.isCarryingVariant(variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatientB()));			
		TextIcon ti;
		if (carriedByA && carriedByB) {		
			ti = new TextIcon(labelIcon, "AB");
			fontStyle |= Font.BOLD;
		} else if (carriedByA) {			
			ti = new TextIcon(labelIcon, "A-");
			fontStyle |= Font.BOLD;
		} else {			
			ti = new TextIcon(labelIcon, "-B");
			fontStyle |= Font.BOLD;
		} 
		
		// Severity colors: HIGH is red, MODERATE and MED are orange, LOW is green, and anything
		// else is grey; the trio builder uses the same mapping.
		switch (variant.impactSeverity()) {
			case "HIGH"       : ti.setForeground(new Color(255, 0, 0));   break;
			case "MODERATE"   : ti.setForeground(new Color(255, 153, 0));   break;
			case "MED"   	  : ti.setForeground(new Color(255, 153, 0));   break;
			case "LOW"        : ti.setForeground(new Color(0, 255, 0));   break;
		default : ti.setForeground(new Color(153, 153, 153));
		}
		// Every branch above adds bold, so the comparison icon text is always bold at 32 points in
		// the TextIcon's own font.
		ti.setFont(ti.getFont().deriveFont(fontStyle, 32f));
		labelIcon.setIcon(ti);
			
		// The icon docks west at 50px wide; every later label uses wrap, so the text forms a
		// single column of rows beside it.
		add(labelIcon, "dock west, gap left 5px, gap top 5px, gap bottom 5px, w 50px");
		
		if (variant.isCNV()) {
			// sv_length must parse as an int. Integer division truncates, so 15300 shows as 15 kb
			// and any length under 1000 shows as 0 kb.
			String len = ""+(Integer.parseInt(variant.getObject("sv_length").toString())/1000)+" kb";
			add(new JLabel(variant.getObject("sub_type")+" of size " + len), "wrap");
			if (variant instanceof GeminiVariant) {
				try {
					// Joins the first part of aa_change, the first part of aa_length and the
					// second part of aa_change: R/W with 123/456 gives p.R123W. A missing field, a
					// non-String value or an aa_change without '/' throws, and the catch shows the
					// impact instead.
					add(new JLabel("p."+((String)variant.getObject("aa_change")).split("/")[0] +((String)variant.getObject("aa_length")).split("/")[0]+((String)variant.getObject("aa_change")).split("/")[1]), "wrap");
				} catch (Exception e) {
					add(new JLabel(variant.impact()), "wrap");
				}
			} else {
				add(new JLabel(variant.impact()), "wrap");
			}
			// Even in comparison mode, the CNV rows show the single selected patient with the
			// father's and mother's genotypes, not patients A and B.
			add(new JLabel("GTs: "+variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatient())+" (F:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedFather())+" ; M:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedMother())+")"), "wrap");
			add(new JLabel("Cohort frequency: "+String.format("%.2f", variant.cohortFrequency())), "wrap");
		} else {
			if (variant instanceof GeminiVariant) {
				try {
					add(new JLabel("p."+((String)variant.getObject("aa_change")).split("/")[0] +((String)variant.getObject("aa_length")).split("/")[0]+((String)variant.getObject("aa_change")).split("/")[1]), "wrap");
				} catch (Exception e2) {
					add(new JLabel(variant.impact()), "wrap");
				}
			} else {
				// Unlike the trio builder, the whole CSQ_HGVSp value is shown here, including any
				// prefix before ':'.
				if ((variant.getObject("CSQ_HGVSp")!=null) && !variant.getObject("CSQ_HGVSp").toString().isEmpty()) {
					add(new JLabel(variant.getObject("CSQ_HGVSp").toString()), "wrap");
				} else {
					add(new JLabel(variant.impact()), "wrap");
				}
				
			}
			add(new JLabel("GTs A="+variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatientA())+" B="+variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatientB())), "wrap");
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.DeleteriousnessName", "").isEmpty()) {
				// The split always yields at least one field name, so the loop runs at least once
				// and tmp ends as the first non-null value or null; a null is concatenated as the
				// text null.
				Object tmp = "";
				// first configured field that has a value wins
				for (String f : ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.DeleteriousnessField", "").split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				
				add(new JLabel(((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.DeleteriousnessName"))+": " + tmp), "wrap");
			}
			
			
			// Builds one frequency row. With both values found it reads "Freq: pop 0.01 ; cohort
			// 0.05", with one it has only that part, and with neither the row is an empty label
			// that still takes its place.
			String freqField = "";
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.PopulationFrequency", "").isEmpty()) {
				Object tmp = "";
				for (String f : ((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.PopulationFrequency")).split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				if (tmp != null) {
					freqField = "Freq: pop "+tmp;
				}
			}
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.CohortFrequency", "").isEmpty()) {
				Object tmp = "";
				for (String f : ((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.CohortFrequency")).split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				// When no configured cohort field has a value, Gemini variants use the computed
				// cohort frequency formatted to two decimals.
				if (variant instanceof GeminiVariant && tmp==null) {
					tmp = String.format("%.2f", variant.cohortFrequency());
				}
				if ((freqField == "") && (tmp != null)) 
					freqField = "Freq: cohort "+tmp;
				else if ((freqField != "") && (tmp != null)) 
					freqField += " ; cohort "+tmp;
			}
			add(new JLabel(freqField), "wrap");
		}
		// The tooltip HTML is built for patients A and B; the mouse listener makes it appear
		// without delay.
		setToolTipText(variant.getHTMLtooltip(ServicesUtil.controlPanel.getSelectedPatientA(), ServicesUtil.controlPanel.getSelectedPatientB()));
	}
	/**
	 * Trio view: the same row layout as comparison mode, but the icon reflects the inheritance
	 * code from the patient's genotype, sex and chromosome and the parents' enlarged CNV
	 * genotypes, and the genotype row always lists patient, father and mother.
	 */
	private void initComponentsFamilyTrio() {
		setLayout(new MigLayout("fill, ins 5, gap 0 0", "", ""));
		setBorder(BorderFactory.createEtchedBorder());

		labelIcon = new JLabel();

		TextIcon ti;
		int fontStyle = Font.PLAIN;
		

		// Codes 0 to 3 each select a bold glyph; any other code selects a fallback glyph that
		// stays plain.
		switch (GenotypeUtils.inheritance(variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatient()), ServicesUtil.controlPanel.getSelectedPatient().getPatientSex(), variant.getChromosome(), variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedFather()), variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedMother()))) {
		
		  
			case 0 : ti = new TextIcon(labelIcon, "\uf006"); fontStyle |= Font.BOLD; break;
			case 1 : ti = new TextIcon(labelIcon, "\uf222"); fontStyle |= Font.BOLD; break;
			case 2 : ti = new TextIcon(labelIcon, "\uf221"); fontStyle |= Font.BOLD; break;
			case 3 : ti = new TextIcon(labelIcon, "\uf228"); fontStyle |= Font.BOLD; break;
			default : ti = new TextIcon(labelIcon, "\uf128");
		}
		
		switch (variant.impactSeverity()) {
			case "HIGH"       : ti.setForeground(new Color(255, 0, 0));   break;
			case "MODERATE"   : ti.setForeground(new Color(255, 153, 0));   break;
			case "MED"   	  : ti.setForeground(new Color(255, 153, 0));   break;
			case "LOW"        : ti.setForeground(new Color(0, 255, 0));   break;
		default : ti.setForeground(new Color(153, 153, 153));
		}
		
		// Glyphs are drawn with the icon manager's icon font at 32 points, unlike the comparison
		// builder, which derives from the TextIcon's own font.
		ti.setFont(ServicesUtil.iconManager.getIconFont(32.0f).deriveFont(fontStyle));
		labelIcon.setIcon(ti);
		
		// The icon column is 40px wide here, against 50px in comparison mode.
		add(labelIcon, "dock west, gap left 5px, gap top 5px, gap bottom 5px, w 40px");

		if (variant.isCNV()) {
			// The kilobase length uses the same integer truncation as in comparison mode, so
			// sv_length must parse as an int.
			String len = ""+(Integer.parseInt(variant.getObject("sv_length").toString())/1000)+" kb";
			add(new JLabel(variant.getObject("sub_type")+" of size " + len), "wrap");
			if (variant instanceof GeminiVariant) {
				try {
					add(new JLabel("p."+((String)variant.getObject("aa_change")).split("/")[0] +((String)variant.getObject("aa_length")).split("/")[0]+((String)variant.getObject("aa_change")).split("/")[1]), "wrap");
				} catch (Exception e) {
					add(new JLabel(variant.impact()), "wrap");
				}
			} else {
				// Only the text after the first ':' of CSQ_HGVSp is shown; a value without ':' shows
				// the impact.
				if ((variant.getObject("CSQ_HGVSp")!=null) && (variant.getObject("CSQ_HGVSp").toString().contains(":")))
					add(new JLabel(variant.getObject("CSQ_HGVSp").toString().split(":")[1]), "wrap");
				else add(new JLabel(variant.impact()), "wrap");
			}
			add(new JLabel("GTs: "+variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatient())+" (F:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedFather())+" ; M:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedMother())+")"), "wrap");
			add(new JLabel("Cohort frequency: "+String.format("%.2f", variant.cohortFrequency())), "wrap");
		} else {
			if (variant instanceof GeminiVariant) {
				try {
					add(new JLabel("p."+((String)variant.getObject("aa_change")).split("/")[0] +((String)variant.getObject("aa_length")).split("/")[0]+((String)variant.getObject("aa_change")).split("/")[1]), "wrap");
				} catch (Exception e) {
					add(new JLabel(variant.impact()), "wrap");
				}
			} else {
				// Same rule as the CNV branch above.
				if ((variant.getObject("CSQ_HGVSp")!=null) && (variant.getObject("CSQ_HGVSp").toString().contains(":")))
					add(new JLabel(variant.getObject("CSQ_HGVSp").toString().split(":")[1]), "wrap");
				else add(new JLabel(variant.impact()), "wrap");
			}
			// Non-CNV variants also show the parents through the enlarged CNV genotype call, the
			// same as the CNV branch.
			add(new JLabel("GTs: "+variant.getPatientGenotype(ServicesUtil.controlPanel.getSelectedPatient())+" (F:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedFather())+" ; M:"+variant.getPatientGenotypeEnlarged4CNVsFiltered(ServicesUtil.controlPanel.getSelectedMother())+")"), "wrap");
			// The deleteriousness and frequency rows below use the same field lookup and fallback
			// rules as in comparison mode.
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.DeleteriousnessName", "").isEmpty()) {
				Object tmp = "";
				for (String f : ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.DeleteriousnessField", "").split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				add(new JLabel(((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.DeleteriousnessName"))+": " + tmp), "wrap");
			}
			
			String freqField = "";
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.PopulationFrequency", "").isEmpty()) {
				Object tmp = "";
				for (String f : ((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.PopulationFrequency")).split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				if (tmp != null) {
					freqField = "Freq: pop "+tmp;
				}
			}
			if (!ServicesUtil.gravityProperties.getProperties().getProperty("Gravity.settings.CohortFrequency", "").isEmpty()) {
				Object tmp = "";
				for (String f : ((String)ServicesUtil.gravityProperties.getProperties().get("Gravity.settings.CohortFrequency")).split(";")) {
					tmp = variant.getObject(f);
					if (tmp != null) {
						break;
					}
				}
				if (variant instanceof GeminiVariant && tmp==null) {
					tmp = String.format("%.2f", variant.cohortFrequency());
				}
				if ((freqField == "") && (tmp != null)) 
					freqField = "Freq: cohort "+tmp;
				else if ((freqField != "") && (tmp != null)) 
					freqField += " ; cohort "+tmp;
			}
			add(new JLabel(freqField), "wrap");			
		}
		// The three-argument tooltip covers the patient and both parents, matching the genotype
		// rows.
		setToolTipText(variant.getHTMLtooltip(ServicesUtil.controlPanel.getSelectedPatient(), ServicesUtil.controlPanel.getSelectedFather(), ServicesUtil.controlPanel.getSelectedMother()));
	}
}
