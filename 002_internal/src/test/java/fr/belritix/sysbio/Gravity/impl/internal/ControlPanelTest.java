/*
 * Checks the control panel against the example CSV and VCF files by driving its Swing widgets and
 * reading back what it draws. One Felix framework, started through TestHost with a temporary home,
 * serves all tests, and the panel taken from ServicesUtil is reloaded from sample.csv before each
 * test so that every test starts from the same data. Each test picks a mode button, samples and a
 * gene, then checks the text lines, tooltips and icon pixels of each VariantComponent, and the
 * cohort table. The settings test edits the shared Properties and puts them back in a finally
 * block, because the next redraw reads them.
 */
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
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

public class ControlPanelTest {

	/**
	 * Expected icon colours, one per severity, compared pixel by pixel through assertPaints.
	 */
	static final Color RED = new Color(255, 0, 0), ORANGE = new Color(255, 153, 0), GREEN = new Color(0, 255, 0);
	private static Framework framework;
	private static ControlPanel panel;

	@BeforeClass
	public static void start() throws Exception {
		// TestHost points user.home at this empty temporary folder, so no settings file from the
		// real home is read.
		framework = TestHost.start(Files.createTempDirectory("home").toFile());
		panel = ServicesUtil.controlPanel;
	}

	@Before
	public void loadCsv() {
		// The path is relative to the working directory, so the tests must run from the module
		// folder.
		panel.load(new File("../examples/sample.csv"));
	}

	@AfterClass
	public static void stop() throws Exception {
		framework.stop();
		// Waits at most five seconds for the framework to shut down.
		framework.waitForStop(5000);
	}

	/**
	 * Keeps the text of each label that has no icon, which drops the severity icon label; every
	 * child must be a JLabel, or the cast throws ClassCastException.
	 */
	static List<String> lines(Component variant) {
		List<String> l = new ArrayList<>();
		for (Component c : ((VariantComponent) variant).getComponents()) {
			if (((JLabel) c).getIcon() == null) l.add(((JLabel) c).getText());
		}
		return l;
	}

	/**
	 * Assumes that the icon label is always the first child of a VariantComponent.
	 */
	static JLabel icon(Component variant) {
		return (JLabel) ((VariantComponent) variant).getComponent(0);
	}

	@Test
	public void familyTrioShowsThePatientsVariantsAndTheCohort() {
		// The selection indexes below follow the order of the samples in sample.csv; the assertion
		// on the father's name checks that index 2 is the expected sample.
		panel.familyTrio.doClick();
		panel.patient.setSelectedIndex(0);
		panel.father.setSelectedIndex(2);
		panel.mother.setSelectedIndex(3);
		panel.gene.setSelectedItem("CROCC");
		assertEquals("father", panel.getSelectedFather().getName());

		Component[] variants = panel.variants.getComponents();
		assertEquals(3, variants.length);
		assertEquals(Arrays.asList("nonsynonymous_SNV", "GTs: 0/1 (F:0/0 ; M:0/1)", "CADD: 24.1", "Freq: pop 1.0E-4"), lines(variants[0]));
		assertEquals(Arrays.asList("stopgain", "GTs: 0/1 (F:0/1 ; M:0/0)", "CADD: 38.0", "Freq: pop 2.0E-5"), lines(variants[1]));
		// A variant with no score shows "CADD: null", and one with no frequency shows an empty
		// last line.
		assertEquals(Arrays.asList("synonymous_SNV", "GTs: 1/1 (F:0/1 ; M:0/1)", "CADD: null", ""), lines(variants[2]));
		assertTrue(((VariantComponent) variants[0]).getToolTipText().contains("CADD_phred: 24.1<br>"));
		assertTrue(((VariantComponent) variants[0]).getToolTipText().endsWith("<b>Genotypes</b><br>Patient: 0/1:10,8:18:99:.<br>Father: 0/0:15,0:15:99:.<br>Mother: 0/1:10,9:19:99:.<br></html>"));
		// maternal, paternal, homozygous
		String[] glyphs = {"\uf221", "\uf222", "\uf228"};
		// The expected glyph font is the icon manager's 32-point font in bold, so the panel must
		// draw its glyphs with the same font.
		Font font = ServicesUtil.iconManager.getIconFont(32f).deriveFont(Font.BOLD);
		Color[] severities = {ORANGE, RED, GREEN};
		for (int i = 0; i < 3; i++) {
			assertPaints(glyphs[i], font, severities[i], icon(variants[i]), icon(variants[i]).getIcon());
		}
		// with no father chosen, the tooltip leaves him out
		panel.father.setSelectedIndex(0);
		// Index 0 leaves the father unset; he is chosen again afterwards so that the cohort checks
		// run on the full trio.
		assertTrue(((VariantComponent) panel.variants.getComponent(0)).getToolTipText().endsWith("Patient: 0/1:10,8:18:99:.<br>Mother: 0/1:10,9:19:99:.<br></html>"));
		panel.father.setSelectedIndex(2);

		assertEquals(3, panel.cohort.getRowCount());
		assertEquals(Arrays.asList("child", 38.0, 3), Arrays.asList(panel.cohort.getValueAt(0, 0), panel.cohort.getValueAt(0, 4), panel.cohort.getValueAt(0, 5)));
		// The score is stored as a float, so the expected value is 24.1f widened to double (about
		// 24.1000003814), which 24.1 as a double would not equal.
		assertEquals(Arrays.asList("mother", (double) 24.1f, 2), Arrays.asList(panel.cohort.getValueAt(2, 0), panel.cohort.getValueAt(2, 4), panel.cohort.getValueAt(2, 5)));
		assertTrue(panel.cohort.getValueAt(2, 3) instanceof TextIcon);

		// Switching the gene leaves one variant, and the mother's icon cell in column 3 becomes
		// null.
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
		assertEquals(Arrays.asList("nonsynonymous_SNV", "GTs A=0/0 B=0/1", "CADD: 24.1", "Freq: pop 1.0E-4"), lines(variants[0]));
		assertTrue(((VariantComponent) variants[0]).getToolTipText().endsWith("<b>Genotypes</b><br>Patient A: 0/0:15,0:15:99:.<br>Patient B: 0/1:10,9:19:99:.<br></html>"));
		// Each mark tells which patient carries the variant: "-B" only B, "A-" only A, "AB" both.
		String[] marks = {"-B", "A-", "AB", "A-"};
		Color[] severities = {ORANGE, RED, GREEN, GREEN};
		for (int i = 0; i < 4; i++) {
			JLabel label = icon(variants[i]);
			// Marks are plain letters, so the expected font is the label's own font in bold at 32
			// points, not the icon font.
			assertPaints(marks[i], label.getFont().deriveFont(Font.BOLD, 32f), severities[i], label, label.getIcon());
		}
	}

	@Test
	public void anEmptyOrMissingSettingLeavesOutItsLineOrValue() throws Exception {
		Properties settings = ServicesUtil.gravityProperties.getProperties();
		// A copy of the settings, used to restore them even if an assertion fails.
		Properties saved = (Properties) settings.clone();
		try {
			// as read from the user's settings file
			settings.load(new StringReader("Gravity.settings.DeleteriousnessName=\n"));
			panel.familyTrio.doClick();
			panel.gene.setSelectedItem("CROCC");
			assertEquals(Arrays.asList("nonsynonymous_SNV", "GTs: 0/1 (F:null ; M:null)", "Freq: pop 1.0E-4"), lines(panel.variants.getComponent(0)));
			// Restores the name, then removes the field, so the comparison view keeps the "CADD"
			// label with a null value.
			settings.putAll(saved);
			settings.remove("Gravity.settings.DeleteriousnessField");
			panel.comparison.doClick();
			assertEquals("CADD: null", lines(panel.variants.getComponent(0)).get(2));
		} finally {
			settings.putAll(saved);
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
		// VCF genotypes show as alleles (G/A), and the frequency line gains a cohort value.
		assertEquals(Arrays.asList("p.Gly34Ser", "GTs: 0/1 (F:0/1 ; M:0/0)", "CADD: 24.1", "Freq: pop 1.0E-4 ; cohort 0.33"), lines(variants[0]));
		assertEquals("p.Arg101Ter", lines(variants[1]).get(0));
		assertEquals("intron_variant", lines(variants[3]).get(0));
		assertTrue(((VariantComponent) variants[0]).getToolTipText().contains("Patient: G/A:10,8:18:60:.<br>"));
		// paternal, de novo, homozygous, maternal
		String[] glyphs = {"\uf222", "\uf006", "\uf228", "\uf221"};
		// The fourth, maternal variant is drawn in grey (153, 153, 153), unlike the orange
		// maternal icon in the CSV test.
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
		// The comparison view shows the full HGVSp with its protein identifier, while the trio
		// view shows only the p. part.
		assertEquals("ENSP00000364691.5:p.Gly34Ser", lines(panel.variants.getComponent(0)).get(0));
		String tooltip = ((VariantComponent) panel.variants.getComponent(0)).getToolTipText();
		assertTrue(tooltip.contains("HGVSp: ENSP00000364691.5:p.Gly34Ser<br>"));
		assertTrue(tooltip.endsWith("<b>Genotypes</b><br>Patient A: G/A:10,8:18:60:.<br>Patient B: G/A:12,10:22:70:.<br></html>"));
	}
}
