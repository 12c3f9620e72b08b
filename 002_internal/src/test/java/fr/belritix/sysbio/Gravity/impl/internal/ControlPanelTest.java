package fr.belritix.sysbio.Gravity.impl.internal;

import static fr.belritix.sysbio.Gravity.impl.internal.TestHost.assertPaints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.belritix.sysbio.Gravity.impl.internal.component.VariantComponent;
import fr.belritix.sysbio.Gravity.impl.internal.utils.TextIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

public class ControlPanelTest {

	static final Color RED = new Color(255, 0, 0), ORANGE = new Color(255, 153, 0), GREEN = new Color(0, 255, 0);
	private static Framework framework;
	private static ControlPanel panel;

	@BeforeClass
	public static void start() throws Exception {
		framework = TestHost.start(Files.createTempDirectory("home").toFile());
		panel = ServicesUtil.controlPanel;
	}

	@Before
	public void loadCsv() {
		panel.load(new File("../examples/sample.csv"));
	}

	@AfterClass
	public static void stop() throws Exception {
		framework.stop();
		framework.waitForStop(5000);
	}

	static List<String> lines(Component variant) {
		List<String> l = new ArrayList<>();
		for (Component c : ((VariantComponent) variant).getComponents()) {
			if (((JLabel) c).getIcon() == null) l.add(((JLabel) c).getText());
		}
		return l;
	}

	static JLabel icon(Component variant) {
		return (JLabel) ((VariantComponent) variant).getComponent(0);
	}

	@Test
	public void familyTrioShowsThePatientsVariantsAndTheCohort() {
		panel.familyTrio.doClick();
		panel.patient.setSelectedIndex(0);
		panel.father.setSelectedIndex(2);
		panel.mother.setSelectedIndex(3);
		panel.gene.setSelectedItem("CROCC");
		assertEquals("father", panel.getSelectedFather().getName());

		Component[] variants = panel.variants.getComponents();
		assertEquals(3, variants.length);
		assertEquals(Arrays.asList("nonsynonymous_SNV", "GTs: 0/1:10,8:18:99:. (F:null ; M:null)", "CADD: 24.1", "Freq: pop 1.0E-4"), lines(variants[0]));
		assertEquals(Arrays.asList("stopgain", "GTs: 0/1:9,11:20:99:. (F:null ; M:null)", "CADD: 38.0", "Freq: pop 2.0E-5"), lines(variants[1]));
		assertEquals(Arrays.asList("synonymous_SNV", "GTs: 1/1:0,20:20:99:. (F:null ; M:null)", "CADD: null", ""), lines(variants[2]));
		// CsvVariant gives no parent genotype, so the inheritance is unknown
		Font glyphs = ServicesUtil.iconManager.getIconFont(32f);
		Color[] severities = {ORANGE, RED, GREEN};
		for (int i = 0; i < 3; i++) {
			assertPaints("\uf128", glyphs, severities[i], icon(variants[i]), icon(variants[i]).getIcon());
		}

		assertEquals(3, panel.cohort.getRowCount());
		assertEquals(Arrays.asList("child", 38.0, 3), Arrays.asList(panel.cohort.getValueAt(0, 0), panel.cohort.getValueAt(0, 4), panel.cohort.getValueAt(0, 5)));
		assertEquals(Arrays.asList("mother", (double) 24.1f, 2), Arrays.asList(panel.cohort.getValueAt(2, 0), panel.cohort.getValueAt(2, 4), panel.cohort.getValueAt(2, 5)));
		assertTrue(panel.cohort.getValueAt(2, 3) instanceof TextIcon);

		panel.gene.setSelectedItem("LOC100288069");
		assertEquals(1, panel.variants.getComponentCount());
		assertNull(panel.cohort.getValueAt(2, 3));
	}

	@Test
	public void comparisonMarksTheVariantsOfPatientsAAndB() {
		panel.comparison.doClick();
		panel.patientA.setSelectedIndex(1);
		panel.patientB.setSelectedIndex(2);
		panel.gene.setSelectedItem("CROCC");

		Component[] variants = panel.variants.getComponents();
		assertEquals(4, variants.length);
		assertEquals(Arrays.asList("nonsynonymous_SNV", "GTs A=0/0:15,0:15:99:. B=0/1:10,9:19:99:.", "CADD: 24.1", "Freq: pop 1.0E-4"), lines(variants[0]));
		String[] marks = {"-B", "A-", "AB", "A-"};
		Color[] severities = {ORANGE, RED, GREEN, GREEN};
		for (int i = 0; i < 4; i++) {
			JLabel label = icon(variants[i]);
			assertPaints(marks[i], label.getFont().deriveFont(Font.BOLD, 32f), severities[i], label, label.getIcon());
		}
	}

	@Test
	public void vcfVariantsShowTheirProteinChangeOrImpact() {
		panel.load(new File("../examples/sample.vcf"));
		panel.familyTrio.doClick();
		panel.patient.setSelectedIndex(0);
		panel.father.setSelectedIndex(2);
		panel.mother.setSelectedIndex(3);
		panel.gene.setSelectedItem("CROCC");

		Component[] variants = panel.variants.getComponents();
		assertEquals(Arrays.asList("p.Gly34Ser", "GTs: 0/1 (F:0/1 ; M:0/0)", "CADD: 24.1", "Freq: pop 1.0E-4 ; cohort 0.33"), lines(variants[0]));
		assertEquals("p.Arg101Ter", lines(variants[1]).get(0));
		assertEquals("intron_variant", lines(variants[3]).get(0));
		assertTrue(((VariantComponent) variants[0]).getToolTipText().contains("Patient: G/A:10,8:18:60:.<br>"));
		// paternal, de novo, homozygous, maternal
		String[] glyphs = {"\uf222", "\uf006", "\uf228", "\uf221"};
		Color[] severities = {ORANGE, RED, GREEN, new Color(153, 153, 153)};
		Font font = ServicesUtil.iconManager.getIconFont(32f).deriveFont(Font.BOLD);
		for (int i = 0; i < 4; i++) {
			assertPaints(glyphs[i], font, severities[i], icon(variants[i]), icon(variants[i]).getIcon());
		}

		// a record without CSQ shows its impact
		panel.gene.setSelectedItem(".");
		assertEquals(".", lines(panel.variants.getComponent(0)).get(0));

		panel.comparison.doClick();
		panel.patientA.setSelectedIndex(0);
		panel.patientB.setSelectedIndex(1);
		panel.gene.setSelectedItem("CROCC");
		assertEquals("ENSP00000364691.5:p.Gly34Ser", lines(panel.variants.getComponent(0)).get(0));
	}
}
