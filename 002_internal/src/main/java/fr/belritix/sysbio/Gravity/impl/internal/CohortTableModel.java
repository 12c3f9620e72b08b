/*
 * Holds a patient cohort as six parallel lists and serves it to a Swing table as six read-only
 * columns. addRow and clear change every list together, and getValueAt picks a per-column getter
 * by column index. The patient name, CADD score and variant count come back as plain values. Sex,
 * phenotype and severity come back as coloured glyph icons, or null for an empty cell.
 * getColumnClass tells the table which columns hold icons so they are drawn as pictures.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import fr.belritix.sysbio.Gravity.API.Patient;
import fr.belritix.sysbio.Gravity.impl.internal.utils.TextIcon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

class CohortTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -8184151005484244349L;

	/**
	 * The six lists are parallel: index i in each list is row i. addRow appends to all of them and
	 * clear empties all of them, so their lengths always match.
	 */
	private List<String> _patients;
	private List<Integer> _sexes;
	private List<Integer> _phenotypes;
	private List<String> _severities;
	private List<Double> _cadds;
	private List<Integer> _nbVariants;

	public CohortTableModel() {
		super();

		_patients = new ArrayList<String>();
		_sexes = new ArrayList<Integer>();
		_phenotypes = new ArrayList<Integer>();
		_cadds = new ArrayList<Double>();
		_nbVariants = new ArrayList<Integer>();
		_severities = new ArrayList<String>();
	}

	/**
	 * Arguments are stored in the order of the list fields, not in column order. CADD is column 4
	 * but is the fourth argument, and severity is the fifth.
	 */
	public synchronized void addRow(String patient, int sex, int phenotype, double cadd, String severity,
			int nbVariants) {
		_patients.add(patient);
		_sexes.add(sex);
		_phenotypes.add(phenotype);
		_cadds.add(cadd);
		_nbVariants.add(nbVariants);
		_severities.add(severity);
	}

	public synchronized void clear() {
		_patients.clear();
		_sexes.clear();
		_phenotypes.clear();
		_cadds.clear();
		_nbVariants.clear();
		_severities.clear();
	}

	/**
	 * Only the upper bound is checked, so any row at or past the end gives an empty cell.
	 */
	private Object getPatient(int idx) {
		if (idx >= _patients.size()) {
			return null;
		} else {
			return _patients.get(idx);
		}
	}

	private Object getCadd(int idx) {
		if (idx >= _cadds.size()) {
			return null;
		} else {
			// A score below -1e8 is shown as an empty cell rather than a number. For example, -1e9
			// gives null, while -5.0 is returned as is.
			if (_cadds.get(idx) < -1e8) {
				return null;
			} else {
				return _cadds.get(idx);
			}
		}
	}

	private Object getNbVariants(int idx) {
		if (idx >= _nbVariants.size()) {
			return null;
		} else {
			return _nbVariants.get(idx);
		}
	}

	private Object getSex(int idx) {
		// The bound comes from _nbVariants, which always has the same length as _sexes because
		// addRow fills both.
		if (idx >= _nbVariants.size()) {
			return null;
		} else {
			// Only MALE and FEMALE get an icon; any other sex code gives an empty cell.
			if (_sexes.get(idx) == Patient.MALE) {
				// The glyph is drawn with the icon font from ServicesUtil.iconManager at 14
				// points, so it renders as a symbol, not a letter.
				TextIcon ti = new TextIcon(new JLabel(), "\uf222");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				ti.setForeground(java.awt.Color.BLUE);
				return ti;
			} else if (_sexes.get(idx) == Patient.FEMALE) {
				TextIcon ti = new TextIcon(new JLabel(), "\uf221");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				ti.setForeground(new java.awt.Color(255, 0, 255));
				return ti;
			} else {
				return null;
			}
		}
	}

	private Object getSeverity(int idx) {
		if (idx >= _nbVariants.size()) {
			return null;
		} else {
			// Every severity uses the same glyph and differs only in colour: HIGH is red, MED or
			// MODERATE is orange (255,153,0), and LOW is green. Any other string gives an empty
			// cell.
			if (_severities.get(idx).equals("HIGH")) {
				TextIcon ti = new TextIcon(new JLabel(), "\uf111");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				ti.setForeground(java.awt.Color.RED);
				return ti;
			} else if (_severities.get(idx).equals("MED") || _severities.get(idx).equals("MODERATE")) {
				TextIcon ti = new TextIcon(new JLabel(), "\uf111");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				ti.setForeground(new java.awt.Color(255, 153, 0));
				return ti;
			} else if (_severities.get(idx).equals("LOW")) {
				TextIcon ti = new TextIcon(new JLabel(), "\uf111");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				ti.setForeground(new java.awt.Color(0, 255, 0));
				return ti;
			} else {
				return null;
			}
		}
	}

	private Object getPhenotype(int idx) {
		if (idx >= _nbVariants.size()) {
			return null;
		} else {
			// Only AFFECTED is marked with an icon; every other code leaves the cell empty.
			if (_phenotypes.get(idx) == Patient.AFFECTED) {
				TextIcon ti = new TextIcon(new JLabel(), "\uf0f1");
				ti.setFont(ServicesUtil.iconManager.getIconFont(14.f));
				return ti;
			} else {
				return null;
			}
		}
	}

	@Override
	public int getRowCount() {
		// The row count comes from _patients alone, which is valid because all lists grow
		// together.
		return this._patients.size();
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The column order here must match getColumnName below.
		switch (columnIndex) {
		case 0:
			return getPatient(rowIndex);
		case 1:
			return getSex(rowIndex);
		case 2:
			return getPhenotype(rowIndex);
		case 3:
			return getSeverity(rowIndex);
		case 4:
			return getCadd(rowIndex);
		case 5:
			return getNbVariants(rowIndex);
		default:
			return null;
		}
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "patient";
		case 1:
			return "sex";
		case 2:
			return "phenotype";
		case 3:
			return "severity";
		case 4:
			return "CADD";
		case 5:
			return "nb variants";
		default:
			return "";
		}
	}

	/**
	 * An empty model reports Object for every column. Columns 1 to 3 are always Icon so the table
	 * draws their glyphs. Other columns take the class of row 0's value. For example, column 4 is
	 * Double when row 0 has a CADD of 3.2, but Object when row 0's CADD is below -1e8 and its cell
	 * is null.
	 */
	public Class<?> getColumnClass(int c) {
	if(_patients.isEmpty())return Object.class;
	if(c==1 ||c==2 ||c==3 )return Icon.class;

	if(getValueAt(0, c)!=null)
	return getValueAt(0, c).getClass();
	else
		return Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

}
