/*
 * Builds a BoxPlotComponent from four integer groups (affected, unaffected, parents, controls) and
 * checks the plot inside it. The x-axis labels carry a p-value for each group compared with the
 * affected group. The affected group is repeated as the parents group, which must give p=1.0.
 */
package fr.belritix.sysbio.Gravity.impl.internal.component;

import static org.junit.Assert.assertEquals;

import de.erichseifert.gral.data.DataTable;
import de.erichseifert.gral.plots.BoxPlot;
import de.erichseifert.gral.ui.InteractivePanel;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class BoxPlotComponentTest {

	/**
	 * A one-column Integer table holding the given values in order.
	 */
	private static DataTable group(int... values) {
		DataTable table = new DataTable(Integer.class);
		for (int v : values) {
			table.add(v);
		}
		return table;
	}

	@Test
	public void comparesTheAffectedWithEachGroup() {
		BoxPlotComponent component = new BoxPlotComponent(group(0, 1, 1, 2, 2, 3, 3, 4), group(1, 2, 3, 4, 5, 6, 7, 8),
				group(0, 1, 1, 2, 2, 3, 3, 4), group(10, 11, 12, 13, 14, 15, 16, 17));
		BoxPlot plot = (BoxPlot) ((InteractivePanel) component.getComponent(0)).getDrawable();
		assertEquals(4, plot.getData().get(0).getRowCount());
		Map<Double, String> ticks = plot.getAxisRenderer("x").getCustomTicks();
		// Custom ticks sit at x = 1 to 4 in group order, and only the affected group has no
		// p-value.
		assertEquals(Arrays.asList("Affected", "Unaffected\np=0.04056", "Parents\np=1.0", "Controls\np=7.77E-4"),
				Arrays.asList(ticks.get(1.0), ticks.get(2.0), ticks.get(3.0), ticks.get(4.0)));
	}
}
