/*
 * Builds and at once shows a window for one Variant. A west panel lists the variant's chromosome,
 * position, alleles, quality and filter as labels. An east panel holds a scrollable two-column
 * table, and a south panel holds a button. The constructor reads the variant's getters once, so
 * the labels do not follow later changes to the variant.
 */
package fr.belritix.sysbio.Gravity.API.windows;

import fr.belritix.sysbio.Gravity.API.Variant;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * VariantDetailsFrame is a tool window that provide detailed information
 * on a given variant.  
 * 
 *
 */
public class VariantDetailsFrame extends JFrame {

	private static final long serialVersionUID = 1778985862645126268L;
	
	/**
	 * The variant shown; it is set once in the constructor and read only there.
	 */
	private Variant _gsv;

	public VariantDetailsFrame(Variant variant) {
		super();
		_gsv= variant;
		setTitle("Variant Detail");

		JPanel panelE= new JPanel();		
		JPanel panelS= new JPanel();
		panelS.setLayout(new MigLayout());
		
		JPanel panelW= new JPanel();
		panelW.setLayout(new MigLayout());
		
		// "wrap" ends the MigLayout row, so each label sits on its own line.
		panelW.add(new JLabel("Chromosome: "+_gsv.getChromosome()), "wrap");
		
		panelW.add(new JLabel("Position: "+_gsv.getPosition()), "wrap");
		
		panelW.add(new JLabel("Reference Allele: "+_gsv.getReference()), "wrap");
		
		panelW.add(new JLabel("Alternative Allele: "+_gsv.getAlternative()), "wrap");
		
		panelW.add(new JLabel("Quality: "+_gsv.getQuality()), "wrap");
		
		panelW.add(new JLabel("Filter: "+_gsv.getFilter()), "wrap");
		
		AbstractTableModel infoModel= new AbstractTableModel() {
			
			private static final long serialVersionUID = 981574890149234364L;

			@Override
			public int getRowCount() {
				return 100;
			}
			
			@Override
			public int getColumnCount() {
				return 2;
			}
			
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {				
				// Each cell is computed from its indices, so row 2, column 1 gives (2+1)*(1+1) =
				// 6; the 100 rows hold nothing from the variant.
				return new Integer((rowIndex+1)*(columnIndex+1));
			}
		};		
		final JTable infoTable= new JTable(infoModel);
		ListSelectionModel infoLSM= infoTable.getSelectionModel();
		// Single selection makes getSelectedRow refer to just one row.
		infoLSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		infoTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					// Prints the selected row's second-column value to standard output.
					System.out.println("double click " + infoModel.getValueAt(infoTable.getSelectedRow(),1));
				 }
			}			
		});
		panelE.add(new JScrollPane(infoTable));
		
		panelS.add(new JButton("Close"));
		
		setLayout(new BorderLayout());
		add(panelW , BorderLayout.WEST);
		add(panelE , BorderLayout.EAST);
		add(panelS , BorderLayout.SOUTH);
		
		// pack sizes the frame to its panels' preferred sizes before setVisible shows it.
		pack();
		
		setVisible(true);

	}
	
	
	
}
