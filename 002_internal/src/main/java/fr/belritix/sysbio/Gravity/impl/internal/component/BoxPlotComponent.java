/*
 * Draws box plots of integer values taken from column 0 of four GRAL tables: affected, unaffected,
 * parents and controls. Each x-axis label carries a Mann-Whitney U p-value comparing the affected
 * group with that group. The constructor copies the values into double arrays for the test, builds
 * a box summary per table and merges the four summaries into one plotted table. main shows the
 * panel in a window with generated sample data.
 */
package fr.belritix.sysbio.Gravity.impl.internal.component;

import de.erichseifert.gral.data.DataSource;
import de.erichseifert.gral.data.DataTable;
import de.erichseifert.gral.graphics.Insets2D;
import de.erichseifert.gral.plots.BoxPlot;
import de.erichseifert.gral.plots.XYPlot;
import de.erichseifert.gral.plots.colors.IndexedColors;
import de.erichseifert.gral.ui.InteractivePanel;
import de.erichseifert.gral.util.DataUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.math3.stat.inference.MannWhitneyUTest;

public class BoxPlotComponent extends JPanel {

	private static final long serialVersionUID = 8884644823926164011L;

	public BoxPlotComponent(DataTable dtAff, DataTable dtUna, DataTable dtPar, DataTable dtCon) {
		super(new BorderLayout());

		setPreferredSize(new Dimension(230, 200));
		this.setBackground(Color.white);
		
		// Column 0 of every table must hold Integer values, or the cast fails. The arrays exist
		// only to feed mannWhitney.
		double[] aff = new double[dtAff.getRowCount()];
		for (int i=0;i<dtAff.getRowCount();i++){
			aff[i] = ((Integer)dtAff.get(0, i)).intValue();
		}
		double[] una = new double[dtUna.getRowCount()];
		for (int i=0;i<dtUna.getRowCount();i++){
			una[i] = ((Integer)dtUna.get(0, i)).intValue();
		}
		double[] par = new double[dtPar.getRowCount()];
		for (int i=0;i<dtPar.getRowCount();i++){
			par[i] = ((Integer)dtPar.get(0, i)).intValue();
		}
		double[] con = new double[dtCon.getRowCount()];
		for (int i=0;i<dtCon.getRowCount();i++){
			con[i] = ((Integer)dtCon.get(0, i)).intValue();
		}
		// Create boxplot data for each category
		DataSource affectedBoxData = BoxPlot.createBoxData(dtAff);
		DataSource unaffectedBoxData = BoxPlot.createBoxData(dtUna);
		DataSource parentsBoxData = BoxPlot.createBoxData(dtPar);
		DataSource controlsBoxData = BoxPlot.createBoxData(dtCon);

		// The merged table starts with the affected summary row. Column 0 of rows 1, 2 and 3 is
		// rewritten to 2, 3 and 4 so the four boxes line up with the custom ticks at 1.0 to 4.0.
		DataTable dt = new DataTable(affectedBoxData);
		dt.add(unaffectedBoxData.getRow(0));
		dt.set(0, 1, 2);
		dt.add(parentsBoxData.getRow(0));
		dt.set(0, 2, 3);
		dt.add(controlsBoxData.getRow(0));
		dt.set(0, 3, 4);

		BoxPlot plot = new BoxPlot(dt);
		// The wide left and bottom insets leave room for the y labels and for the two-line tick
		// labels.
		plot.setInsets(new Insets2D.Double(2.0, 40.0, 35.0, 2.0));
		// The "\n" puts each p-value on a second line under its group name. Tick 1.0 has no
		// p-value because it is the reference group.
		plot.getAxisRenderer("x").setCustomTicks(DataUtils.map(new Double[] { 1.0, 2.0, 3.0,4.0 },
				new String[] { "Affected", "Unaffected\np=" + mannWhitney(aff, una),
						"Parents\np=" + mannWhitney(aff, par), "Controls\np=" + mannWhitney(aff, con) }));
		plot.getAxisRenderer("x").setTickFont(plot.getAxisRenderer("x").getTickFont().deriveFont(8.f));
		Stroke stroke = new BasicStroke(2f);
		// Boxes are coloured by index: red first, then cyan, blue and green.
		IndexedColors colors = new IndexedColors(Color.RED, new Color[] { Color.CYAN, Color.BLUE, Color.GREEN });
		BoxPlot.BoxWhiskerRenderer pointRenderer = (BoxPlot.BoxWhiskerRenderer) plot.getPointRenderers(dt).get(0);
		pointRenderer.setWhiskerStroke(stroke);
		pointRenderer.setBoxBorderStroke(stroke);
		pointRenderer.setBoxBackground(colors);
		pointRenderer.setBoxBorderColor(Color.DARK_GRAY);
		pointRenderer.setWhiskerColor(Color.GRAY);
		pointRenderer.setCenterBarColor(Color.BLACK);
		// Zooming and panning are limited to the vertical axis.
		plot.getNavigator().setDirection(XYPlot.XYNavigationDirection.VERTICAL);

		final InteractivePanel panel = new InteractivePanel(plot);

		panel.setToolTipText(
				"The p-values are indicative for a Mann-Whitney U test between the affected and each of the other categories.");
		// Show panel
		add(panel);
	}

	/**
	 * One static test instance is shared by every component.
	 */
	private static MannWhitneyUTest mwut = new MannWhitneyUTest();

	/**
	 * Returns "NA" when either group is empty, for example a cohort with no parents.
	 */
	private String mannWhitney(double[] a, double[] b) {
		if (a.length > 0 && b.length > 0) {
			double p = mwut.mannWhitneyUTest(a, b);
			return formatPvalue(p);
		} else
			return "NA";
	}

	/**
	 * The number's text is split on "." and "E". Three parts means scientific notation, and the
	 * fraction is cut to 2 digits: "1.23456E-5" becomes "1.23E-5". Otherwise the fraction is cut
	 * to 5 digits: "0.0123456" becomes "0.01234". Digits are cut off, not rounded.
	 */
	private String formatPvalue(double d) {

		String s = "" + d;
		String[] split1 = s.split("\\.|E");
		if (split1.length == 3) {
			int len = Math.min(split1[1].length(), 2);
			return split1[0] + "." + split1[1].substring(0, len) + "E" + split1[2];
		} else {
			int len = Math.min(split1[1].length(), 5);
			return split1[0] + "." + split1[1].substring(0, len);
		}

	}

	public static void main(String[] args) {
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setTitle("Boxplot");

		// Create some dummy values
		DataTable aff = new DataTable(Integer.class);
		DataTable una = new DataTable(Integer.class);
		DataTable par = new DataTable(Integer.class);
		DataTable con = new DataTable(Integer.class);
		// Each of the four loops adds ten values per group. This gives 40 values each for
		// affected, unaffected and controls, and 80 for parents, which gets two values per pass.
		for (int i = 0; i < 10; i++) {
			aff.add(0);
			una.add(1);
			par.add(1);
			par.add(2);
			con.add(2);
		}
		for (int i = 0; i < 10; i++) {
			aff.add(1);
			una.add(2);
			par.add(3);
			par.add(2);
			con.add(3);
		}
		for (int i = 0; i < 10; i++) {
			aff.add(2);
			una.add(3);
			par.add(3);
			par.add(3);
			con.add(4);
		}
		for (int i = 0; i < 10; i++) {
			aff.add(3);
			una.add(4);
			par.add(5);
			par.add(4);
			con.add(5);
		}

		// Create boxplot component
		BoxPlotComponent bpc = new BoxPlotComponent(aff, una,par,con);
		f.getContentPane().add(bpc, BorderLayout.CENTER);
		f.validate();
		f.pack();
		f.setVisible(true);
	}

}
