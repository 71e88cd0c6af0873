/*
 * Two linked combo boxes for choosing a site: the first lists each distinct locality name among
 * the user's sites, and picking one refills the second with that locality's site names. Both boxes
 * get a null entry at index 0 and start with no selection. The getters return the current
 * selection of each box.
 */
package brinelix.main.java.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;

public final class SiteSelector extends JPanel {
	private static final long serialVersionUID = 6353158174681082691L;
	
	private final GenericJComboBox<String> location;
	private final GenericJComboBox<String> site;
	
	public SiteSelector(final User user) {
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[4];
		gridBagLayout.rowHeights = new int[2];
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		
		// The HashSet keeps each locality name once; its iteration order, not alphabetical order,
		// sets the order of the list.
		final Set<String> locations = new HashSet<String>();
		for (final Site locationSite : user.viewSites()) {
			locations.add(locationSite.getLocalityName());
		}

		location = new GenericJComboBox<String>(locations);
		final GridBagConstraints gbc_location = new GridBagConstraints();
		gbc_location.insets = new Insets(0, 0, 0, 5);
		gbc_location.gridx = 0;
		gbc_location.gridy = 0;
		// The null entry at index 0 lets the user clear the choice. Because the listener is added
		// after this insert and deselection, it first runs on a user action, by which time site
		// has been assigned further down.
		location.insertItemAt(null, 0);
		location.setSelectedIndex(-1);
		location.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				// JComboBox fires both a deselect and a select event on each change, so the list
				// is rebuilt from scratch each time. Choosing the null entry matches no locality
				// and leaves only the null entry.
				site.removeAllItems();
				for (final Site locationSite : user.viewSites()) {
					if (locationSite.getLocalityName().equals(location.getSelectedItem())) {
						site.addItem(locationSite.getSiteName());
					}
				}
				
				site.insertItemAt(null, 0);
				site.setSelectedIndex(-1);
			}
		});
		this.add(location, gbc_location);
		
		final JLabel label = new JLabel("/");
		final GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 0, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 0;
		this.add(label, gbc_label);
		
		site = new GenericJComboBox<String>();
		GridBagConstraints gbc_site = new GridBagConstraints();
		gbc_site.gridx = 2;
		gbc_site.gridy = 0;
		// Sizing the site box to the longest site name across all localities keeps its width fixed
		// when it is refilled; with no sites the prototype is null.
		site.setPrototypeDisplayValue(getLongestSiteItem(user.viewSites()));
		this.add(site, gbc_site);
	}
	
	public String getLocationName() {
		return location.getSelectedItem();
	}
	
	public String getSiteName() {
		return site.getSelectedItem();
	}
	
	/**
	 * Returns the longest site name by character count, e.g. "Reef" (4) against "Blue Hole" (9)
	 * gives "Blue Hole"; names of equal length are decided by the set's iteration order, and an
	 * empty set gives null.
	 */
	private static String getLongestSiteItem(final Set<Site> sites) {
		final List<String> siteNames = new ArrayList<String>(sites.size());
		for (final Site site : sites) {
			siteNames.add(site.getSiteName());
		}
		
		return !siteNames.isEmpty() ? 
				Collections.max(siteNames, new Comparator<String>() {
					@Override
					public int compare(final String o1, final String o2) {
						return o1.length() - o2.length();
					}
				}) : null;
	}
}
