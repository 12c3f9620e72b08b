/*
 * Fills a CohortTableModel with four rows and checks which cells become icons, painted with the
 * expected glyph, font and color, and which become null. It also checks how column classes and
 * names follow.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import static fr.belritix.sysbio.Gravity.impl.internal.TestHost.assertPaints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.cytoscape.standin.CytoscapeDesktop;
import org.junit.Test;

public class CohortTableModelTest {

	@Test
	public void cellsShowIconsForKnownCodesAndHideMissingValues() {
		// Set first, since the icon cells are checked against this manager's icon font at size 14.
		ServicesUtil.iconManager = new CytoscapeDesktop.FontAwesomeIconManager();
		Font font = ServicesUtil.iconManager.getIconFont(14.f);
		CohortTableModel model = new CohortTableModel();
		// With no rows, column 4 reports Object; once rows exist it reports Double.
		assertEquals(Object.class, model.getColumnClass(4));
		model.addRow("son", 1, 2, 25.5, "HIGH", 3);
		// -1e9 marks a missing CADD, so column 4 of this row is null.
		model.addRow("mother", 2, 1, -1e9, "MED", 1);
		model.addRow("sib", 0, 0, 10, "LOW", 2);
		model.addRow("father", 1, 1, 0, "", 0);

		JLabel label = new JLabel();
		assertPaints("\uf222", font, Color.BLUE, label, (Icon) model.getValueAt(0, 1));
		assertPaints("\uf221", font, new Color(255, 0, 255), label, (Icon) model.getValueAt(1, 1));
		// Sex code 0 gives no icon.
		assertNull(model.getValueAt(2, 1));
		assertPaints("\uf0f1", font, null, label, (Icon) model.getValueAt(0, 2));
		// A phenotype of 1 gives no icon, while 2 does.
		assertNull(model.getValueAt(1, 2));
		assertPaints("\uf111", font, Color.RED, label, (Icon) model.getValueAt(0, 3));
		assertPaints("\uf111", font, new Color(255, 153, 0), label, (Icon) model.getValueAt(1, 3));
		assertPaints("\uf111", font, new Color(0, 255, 0), label, (Icon) model.getValueAt(2, 3));
		// An empty severity gives no icon.
		assertNull(model.getValueAt(3, 3));
		assertEquals(25.5, model.getValueAt(0, 4));
		assertNull(model.getValueAt(1, 4));
		assertEquals(3, model.getValueAt(0, 5));
		// A row past the end gives null rather than an exception.
		assertNull(model.getValueAt(4, 0));

		assertEquals(String.class, model.getColumnClass(0));
		assertEquals(Icon.class, model.getColumnClass(2));
		assertEquals(Double.class, model.getColumnClass(4));
		assertEquals("nb variants", model.getColumnName(5));
		model.clear();
		assertEquals(0, model.getRowCount());
	}
}
