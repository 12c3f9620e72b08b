/*
 * A Cytoscape panel for the south panel area that shows one legend image, loaded from the
 * classpath resource /images/legend.png and placed in a JLabel.
 */
package fr.belritix.sysbio.Gravity.impl.internal;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;

public class LegendPanel extends JPanel implements CytoPanelComponent{

	private static final long serialVersionUID = -1388543687330407765L;
	public LegendPanel(){
		
		JLabel label = new JLabel();
		ImageIcon ii = new ImageIcon(this.getClass().getResource("/images/legend.png"));
		label.setIcon(ii);
		add(label);
	}
	
	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public CytoPanelName getCytoPanelName() {
		return CytoPanelName.SOUTH;
	}

	@Override
	public Icon getIcon() {
		// No tab icon is supplied, so the tab shows only its title.
		return null;
	}

	@Override
	public String getTitle() {
		// The title is whatever getName returns, so it follows any name given to this panel with
		// setName.
		return getName();
	}

	

}
