/*
 * Swing panel, docked on Cytoscape's west side, that holds the loaded VariantDatabase and redraws
 * everything from it in showGene. Every patient and gene chooser and both mode buttons call
 * showGene on each action. load calls it once after replacing the database and the choosers'
 * models, so the view follows the current choices. The variant list holds one VariantComponent per
 * shown variant, while CohortTableModel receives one row per patient of the database.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import fr.belritix.sysbio.Gravity.API.Gene;
import fr.belritix.sysbio.Gravity.API.GenotypeUtils;
import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.API.Variant;
import fr.belritix.sysbio.Gravity.API.VariantDatabase;
import fr.belritix.sysbio.Gravity.API.csv.CsvDatabase;
import fr.belritix.sysbio.Gravity.API.vcf.VcfDatabase;
import fr.belritix.sysbio.Gravity.impl.internal.component.VariantComponent;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;

import net.miginfocom.swing.MigLayout;

/**
 * The plug-in's panel: opens a variant file, chooses the mode and the patients, then shows the
 * chosen gene's variants and a row per patient of the cohort.
 */
public class ControlPanel extends JPanel implements CytoPanelComponent {

	private static final long serialVersionUID = 4611583190465367457L;

	/**
	 * Null until a file loads; showGene tests for it, so choosers that fire early draw nothing.
	 */
	private VariantDatabase db;
	JLabel infos = new JLabel();
	JRadioButton familyTrio = new JRadioButton("Family trio", true);
	JRadioButton comparison = new JRadioButton("Comparison");
	JComboBox<Patient> patient = new JComboBox<>();
	JComboBox<Patient> father = new JComboBox<>();
	JComboBox<Patient> mother = new JComboBox<>();
	JComboBox<Patient> patientA = new JComboBox<>();
	JComboBox<Patient> patientB = new JComboBox<>();
	JComboBox<String> gene = new JComboBox<>();
	/**
	 * A single column, each VariantComponent on its own row filling the width.
	 */
	JPanel variants = new JPanel(new MigLayout("fillx, ins 0, wrap 1", "[grow,fill]", ""));
	CohortTableModel cohort = new CohortTableModel();

	public ControlPanel() {
		// Two columns: a label, then a chooser that grows to fill the width; "span 2" rows take
		// both.
		setLayout(new MigLayout("fillx, wrap 2", "[][grow,fill]", ""));

		JButton open = new JButton("Open a variant file...");
		open.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				load(chooser.getSelectedFile());
			}
		});
		add(open, "span 2");
		add(infos, "span 2");

		// The group keeps only one mode selected at a time.
		ButtonGroup mode = new ButtonGroup();
		mode.add(familyTrio);
		mode.add(comparison);
		add(familyTrio);
		add(comparison);
		add(new JLabel("Patient"));
		add(patient);
		add(new JLabel("Father"));
		add(father);
		add(new JLabel("Mother"));
		add(mother);
		add(new JLabel("Patient A"));
		add(patientA);
		add(new JLabel("Patient B"));
		add(patientB);
		add(new JLabel("Gene"));
		add(gene);
		add(new JScrollPane(variants), "span 2, grow, h 150:400:");
		add(new JScrollPane(new JTable(cohort)), "span 2, grow, h 100:150:");

		// Any change of patient, parent or gene redraws the view.
		for (JComboBox<?> box : List.of(patient, father, mother, patientA, patientB, gene)) {
			box.addActionListener(e -> showGene());
		}
		familyTrio.addActionListener(e -> showGene());
		comparison.addActionListener(e -> showGene());
	}

	/**
	 * Loads a variant file (tab-separated CSV, or VCF for .vcf and .vcf.gz) and fills the patient
	 * and gene choosers.
	 */
	void load(File file) {
		String name = file.getName();
		// The suffix test is case-sensitive, so data.VCF is read as CSV.
		VariantDatabase loaded = name.endsWith(".vcf") || name.endsWith(".vcf.gz") ? new VcfDatabase(file.getPath()) : new CsvDatabase(file.getPath());
		loaded.load();
		// db is replaced only once load returns, so a load that throws leaves the previous
		// database and choosers in place.
		db = loaded;
		infos.setText(db.getInfos());
		for (JComboBox<Patient> box : List.of(patient, father, mother, patientA, patientB)) {
			// A new model per box, since a DefaultComboBoxModel holds the selection and a shared
			// one would tie the boxes' selections together.
			DefaultComboBoxModel<Patient> patients = new DefaultComboBoxModel<>(db.getPatients().toArray(new Patient[0]));
			if (box == father || box == mother) {
				// A leading null entry lets a parent stay unset, and it starts selected.
				patients.insertElementAt(null, 0);
				patients.setSelectedItem(null);
			}
			box.setModel(patients);
		}
		// The TreeSet sorts the gene names and drops repeats.
		TreeSet<String> names = new TreeSet<>();
		for (Gene g : db.getGenesCarryingVariant()) {
			names.add(g.getName());
		}
		gene.setModel(new DefaultComboBoxModel<>(names.toArray(new String[0])));
		showGene();
	}

	/**
	 * One VariantComponent per variant of the chosen gene for the chosen patients, and the cohort
	 * rows.
	 */
	private void showGene() {
		variants.removeAll();
		cohort.clear();
		// No gene when nothing is loaded, nothing is selected, or the name is unknown to the
		// database.
		Gene g = db == null || gene.getSelectedItem() == null ? null : db.getGene((String) gene.getSelectedItem());
		if (g != null) {
			List<Variant> shown = new ArrayList<>();
			// In trio mode only the patient's own filtered variants are listed; father and mother
			// are not used here.
			if (isFamilyTrio() && getSelectedPatient() != null) {
				shown.addAll(g.getFilteredVariants(getSelectedPatient()));
			}
			if (isComparisonMode()) {
				// In comparison mode a variant is shown when patient A or patient B carries it.
				for (Variant v : g.getFilteredVariants()) {
					if (GenotypeUtils.isCarryingVariant(v.getPatientGenotype(getSelectedPatientA()))
							|| GenotypeUtils.isCarryingVariant(v.getPatientGenotype(getSelectedPatientB()))) {
						shown.add(v);
					}
				}
			}
			for (Variant v : shown) {
				variants.add(new VariantComponent(v));
			}
			for (Patient p : db.getPatients()) {
				Variant highest = g.highestImpactVariant(p);
				Double cadd = g.maxcadd(p);
				// A missing CADD is passed as -1e9, which CohortTableModel shows as an empty cell.
				cohort.addRow(p.getName(), p.getPatientSex(), p.getPatientPhenotype(), cadd == null ? -1e9 : cadd,
						highest == null ? "" : highest.impactSeverity(), g.numberOfFilteredVariants(p));
			}
		}
		// A single change notice after all rows are in refreshes the table, and revalidate and
		// repaint lay out the replaced VariantComponents.
		cohort.fireTableDataChanged();
		revalidate();
		repaint();
	}

	public boolean isFamilyTrio() {
		return familyTrio.isSelected();
	}

	public boolean isComparisonMode() {
		return comparison.isSelected();
	}

	public Patient getSelectedPatient() {
		return (Patient) patient.getSelectedItem();
	}

	public Patient getSelectedFather() {
		return (Patient) father.getSelectedItem();
	}

	public Patient getSelectedMother() {
		return (Patient) mother.getSelectedItem();
	}

	public Patient getSelectedPatientA() {
		return (Patient) patientA.getSelectedItem();
	}

	public Patient getSelectedPatientB() {
		return (Patient) patientB.getSelectedItem();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public CytoPanelName getCytoPanelName() {
		return CytoPanelName.WEST;
	}

	@Override
	public String getTitle() {
		return "Gravity";
	}

	@Override
	public Icon getIcon() {
		return null;
	}
}
