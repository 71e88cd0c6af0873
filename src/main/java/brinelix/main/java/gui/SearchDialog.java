/*
 * Builds a modal search form whose range controls start at the extremes found in the user's own
 * dives, so by default every dive falls inside them. Pressing the search button reads every
 * control once and turns unset controls into null or empty values meaning "no filter". It then
 * tests each of the user's dives with hasProperties and selects the matches in the given logbook
 * list. Two "any" checkboxes start selected and, through item listeners, disable or enable their
 * specific gas or decompression checkboxes. A wait cursor is shown while the search runs and is
 * reset in a finally block.
 */
package brinelix.main.java.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.Air;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Heliox;
import brinelix.main.java.core.Nitrox;
import brinelix.main.java.core.Person;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.TriOx;
import brinelix.main.java.core.Trimix;
import brinelix.main.java.core.Units;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;

/**
 * Flexible criterion logbook search dialog.
 *  
 */
public final class SearchDialog extends ModalJDialog {
	/**
	 * Checkbox that is selected by default and has a small right margin.
	 * 
	 */
	private static class DefaultCheckBox extends JCheckBox {
		
		/**
		 * Serialization identifier required because JCheckBox is Serializable.
		 */
		private static final long serialVersionUID = 159351419331670399L;
		/**
		 * One shared empty border that adds a 10 pixel right margin, keeping checkboxes in the
		 * same row apart.
		 */
		private static final Border BORDER = new EmptyBorder(0, 0, 0, 10);

		/**
		 * Passes true as the selected state, so every checkbox of this type starts checked.
		 */
		public DefaultCheckBox(String text) {
			super(text, true);
			setBorder(BORDER);
		}
		
	}
	
	private static final long serialVersionUID = 7189061209699278234L;
	
	/**
	 * Creates a new modal search dialog.
	 * 
	 * @param parent The parent component.
	 * @param user The user whose dives are searched.
	 * @param logbookList The logbook list in which the matching dives get selected.
	 */
	@SuppressWarnings("unchecked")	
	public SearchDialog(Component parent, User user, final ToggleMultiSelectionSearchableJList<Dive> logbookList) {
		// The window title and the dive time label on the form both read message key
		// "SearchDialog.0", through different getters.
		super(parent, ApplicationMessageHandler.getWindowTitleString("SearchDialog.0"));
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		// Date, duration and depth extremes over all the user's dives seed the range selectors
		// below, so their defaults enclose every dive.
		Date firstDiveDate = Dive.getFirstDive(user.viewDives()).getDateTime();
		Date lastDiveDate = Dive.getLastDive(user.viewDives()).getDateTime();
		Measurable<Duration> minDiveTime = Dive.getShortestDive(user.viewDives()).getDiveTime();
		Measurable<Duration> maxDiveTime = Dive.getLongestDive(user.viewDives()).getDiveTime();
		Measurable<Length> minDiveDepth = Dive.getShallowestDive(user.viewDives()).getMaxDepth();
		Measurable<Length> maxDiveDepth = Dive.getDeepestDive(user.viewDives()).getMaxDepth();
		
		JPanel searchFormPanelContainer = new JPanel();
		getContentPane().add(searchFormPanelContainer, BorderLayout.WEST);
		
		JPanel searchFormPanel = new JPanel();
		searchFormPanelContainer.add(searchFormPanel);
		// Three columns: label, gap, field. Rows alternate between content and gap, so the ten
		// content rows are the odd rows 1 to 19 used in the "column, row" constraints below.
		searchFormPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,},
			new RowSpec[] {
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("25px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("22px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("17px"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("17px"),}));
		
		JLabel lblDate = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.9")));
		searchFormPanel.add(lblDate, "1, 1, right, center");
		
		final DateRangeSelector diveDate = new DateRangeSelector(firstDiveDate, lastDiveDate);
		lblDate.setLabelFor(diveDate);
		searchFormPanel.add(diveDate, "3, 1, fill, top");
		
		JLabel lblSite = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.12")));
		searchFormPanel.add(lblSite, "1, 3, right, center");
		
		final SiteSelector diveSite = new SiteSelector(user);
		lblSite.setLabelFor(diveSite);
		searchFormPanel.add(diveSite, "3, 3, fill, top");
		
		JLabel lblDevice = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.13")));
		searchFormPanel.add(lblDevice, "1, 5, right, center");
		
		final GenericJComboBox<Device> parentDevice = new GenericJComboBox<Device>(user.viewDevices());
		lblDevice.setLabelFor(parentDevice);
		searchFormPanel.add(parentDevice, "3, 5, fill, top");
		// A null entry at index 0 lets the user go back to "no device". Deselecting afterwards
		// makes getSelectedItem return null, which hasProperties reads as no device filter.
		parentDevice.insertItemAt(null, 0);
		parentDevice.setSelectedIndex(-1);
		
		JLabel lblBuddy = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.15")));
		searchFormPanel.add(lblBuddy, "1, 7, right, center");
		
		final GenericJComboBox<Person> diveBuddy = new GenericJComboBox<Person>(user.viewBuddies());
		lblBuddy.setLabelFor(diveBuddy);
		searchFormPanel.add(diveBuddy, "3, 7, fill, top");
		// Same null entry and empty selection as the device box, so by default buddies are not
		// filtered.
		diveBuddy.insertItemAt(null, 0);
		diveBuddy.setSelectedIndex(-1);
		
		JLabel lblNote = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.19")));
		searchFormPanel.add(lblNote, "1, 9, right, center");
		
		final JTextField diveNote = new JTextField();
		lblNote.setLabelFor(diveNote);
		searchFormPanel.add(diveNote, "3, 9, fill, top");
		// An empty note means no note filter in hasProperties.
		diveNote.setText("");
		diveNote.setColumns(10);
		
		JLabel lblRating = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.20")));
		searchFormPanel.add(lblRating, "1, 11, right, center");
		
		// The rating box comes from RatingPanel; a null selection from it means no rating filter.
		final GenericJComboBox<Integer> diveRating = RatingPanel.buildRatingSelectorComponent();
		lblRating.setLabelFor(diveRating);
		searchFormPanel.add(diveRating, "3, 11, fill, top");
		
		JLabel lblDiveTime = new JLabel(ApplicationMessageHandler.getStringText("SearchDialog.0") + " (" + Units.DISPLAY.DURATION + "):");
		searchFormPanel.add(lblDiveTime, "1, 13, right, center");
		
		// Flooring the minimum and ceiling the maximum makes the whole-number range enclose every
		// dive. For example, a shortest dive of 12.4 and a longest of 57.2 display units give a
		// range of 12 to 58.
		final NumberRangeSelector diveTime = new NumberRangeSelector((int) Math.floor(minDiveTime.doubleValue(Units.DISPLAY.DURATION)),
																	 (int) Math.ceil(maxDiveTime.doubleValue(Units.DISPLAY.DURATION)));
		lblDiveTime.setLabelFor(diveTime);
		searchFormPanel.add(diveTime, "3, 13, fill, top");
		
		JLabel lblDiveDepth = new JLabel(ApplicationMessageHandler.getStringText("SearchDialog.1") + " (" + Units.DISPLAY.LENGTH + "):");
		searchFormPanel.add(lblDiveDepth, "1, 15, right, center");
		
		final NumberRangeSelector diveDepth = new NumberRangeSelector((int) Math.floor(minDiveDepth.doubleValue(Units.DISPLAY.LENGTH)),
																	  (int) Math.ceil(maxDiveDepth.doubleValue(Units.DISPLAY.LENGTH)));
		lblDiveDepth.setLabelFor(diveDepth);
		searchFormPanel.add(diveDepth, "3, 15, fill, top");
		
		// Both range selectors get the wider of their two content widths, so time and depth fields
		// line up.
		int maxTimeDepthFieldWidth = Math.max(diveTime.computeMaximumContentsWidth(), diveDepth.computeMaximumContentsWidth());
		diveTime.setMinimumFieldWidth(maxTimeDepthFieldWidth);
		diveDepth.setMinimumFieldWidth(maxTimeDepthFieldWidth);
		
		JLabel lblGas = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.31")));
		searchFormPanel.add(lblGas, "1, 17, right, top");
		
		JPanel gasPanel = new JPanel();
		lblGas.setLabelFor(gasPanel);
		searchFormPanel.add(gasPanel, "3, 17, left, top");
		gasPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		final JCheckBox chckbxAir = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.34"));
		gasPanel.add(chckbxAir);

		final JCheckBox chckbxNitrox = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.35"));
		gasPanel.add(chckbxNitrox);

		final JCheckBox chckbxTrimix = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.36"));
		gasPanel.add(chckbxTrimix);

		final JCheckBox chckbxTriox = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.37"));
		gasPanel.add(chckbxTriox);
		
		final JCheckBox chckbxHeliox = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.38"));
		gasPanel.add(chckbxHeliox);
		// The specific gas boxes start disabled because the "any gas" box below starts selected.
		// They stay checked, so unchecking "any" enables all five still checked.
		setCheckBoxState(Arrays.asList(chckbxAir, chckbxNitrox, chckbxTrimix, chckbxTriox, chckbxHeliox), false);
		
		final JCheckBox chckbxAnyGas = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.39"));
		// Only the enabled state of the specific boxes changes here; what the user checked is
		// kept. The search reads "any" first and ignores the specific boxes while it is selected.
		chckbxAnyGas.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					setCheckBoxState(Arrays.asList(chckbxAir, chckbxNitrox, chckbxTrimix, chckbxTriox, chckbxHeliox), false);
				} else {
					setCheckBoxState(Arrays.asList(chckbxAir, chckbxNitrox, chckbxTrimix, chckbxTriox, chckbxHeliox), true);
				}
			}
			
		});
		gasPanel.add(chckbxAnyGas);
		
		JLabel lblDecompression = new JLabel(Utility.withColon(ApplicationMessageHandler.getStringText("SearchDialog.40")));
		searchFormPanel.add(lblDecompression, "1, 19, right, top");
		
		JPanel decompressionPanel = new JPanel();
		lblDecompression.setLabelFor(decompressionPanel);
		searchFormPanel.add(decompressionPanel, "3, 19, fill, top");
		decompressionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		final JCheckBox chckbxNodeco = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.43"));
		decompressionPanel.add(chckbxNodeco);

		final JCheckBox chckbxDeco = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.44"));
		decompressionPanel.add(chckbxDeco);

		final JCheckBox chckbxAnyDeco = new DefaultCheckBox(ApplicationMessageHandler.getStringText("SearchDialog.45"));
		// Disabled at start for the same reason as the gas boxes: the "any" decompression box
		// starts selected.
		setCheckBoxState(Arrays.asList(chckbxNodeco, chckbxDeco), false);
		chckbxAnyDeco.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					setCheckBoxState(Arrays.asList(chckbxNodeco, chckbxDeco), false);
				} else {
					setCheckBoxState(Arrays.asList(chckbxNodeco, chckbxDeco), true);
				}
			}
			
		});
		decompressionPanel.add(chckbxAnyDeco);
		
		JPanel searchButtonPanel = new JPanel();
		// This cast works because a new JPanel uses a FlowLayout by default.
		FlowLayout flowLayout = (FlowLayout) searchButtonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(searchButtonPanel, BorderLayout.SOUTH);
		
		JButton btnSearch = new JButton(ApplicationMessageHandler.getStringText("SearchDialog.46"));
		btnSearch.addActionListener(new ActionListenerAdapter(parent) {

			@Override
			public void doAction(ActionEvent event) {
				try {
					// Shown before filtering and reset in the finally block, so an exception
					// during the search cannot leave the wait cursor on.
					Main.showWaitCursor(true);
					
					// Filter all dives by the specified criteria.
					Date startDate = diveDate.getStart();
					Date endDate = diveDate.getEnd();
					String locationName = diveSite.getLocationName();
					String siteName = diveSite.getSiteName();
					Device device = parentDevice.getSelectedItem();
					Person buddy = diveBuddy.getSelectedItem();
					String note = diveNote.getText();
					Integer rating = diveRating.getSelectedItem();
					Integer lowTime = diveTime.getStart();
					Integer upTime = diveTime.getEnd();
					Integer lowDepth = diveDepth.getStart();
					Integer upDepth = diveDepth.getEnd();
					
					// Null means "any gas" and skips the gas test. An empty list, when "any" and
					// all specific boxes are unchecked, matches only dives that have no gas in
					// hasProperties.
					List<Class<? extends Gas>> enabledGases = null;
					if (!chckbxAnyGas.isSelected()) {
						enabledGases = new ArrayList<Class<? extends Gas>>();
						if (chckbxAir.isSelected()) {
							enabledGases.add(Air.class);
						}
						if (chckbxNitrox.isSelected()) {
							enabledGases.add(Nitrox.class);
						}
						if (chckbxTrimix.isSelected()) {
							enabledGases.add(Trimix.class);
						}
						if (chckbxTriox.isSelected()) {
							enabledGases.add(TriOx.class);
						}
						if (chckbxHeliox.isSelected()) {
							enabledGases.add(Heliox.class);
						}
					}
					
					// Null means no decompression filter. When at least one box is checked the
					// list has exactly two entries, [no-deco, deco], read by index in
					// hasProperties. When neither is checked it stays empty, which matches only
					// dives without a profile.
					List<Boolean> enabledDecos = null;
					if (!chckbxAnyDeco.isSelected()) {
						enabledDecos = new ArrayList<Boolean>();
						boolean showNoDecoDives = chckbxNodeco.isSelected();
						boolean showDecoDives = chckbxDeco.isSelected();
						if (showNoDecoDives || showDecoDives) {
							enabledDecos.add(showNoDecoDives);
							enabledDecos.add(showDecoDives);
						}
					}
					
					List<Dive> selectedDives = new ArrayList<Dive>();
					// Each of the user's dives is tested against all criteria in a single pass;
					// the matches are then handed to the list as its new selection.
					for (Dive dive : user.viewDives()) {
						if (hasProperties(dive, startDate, endDate, locationName, siteName, device, buddy, note, 
												rating, lowTime, upTime, lowDepth, upDepth, enabledGases, enabledDecos)) {
							selectedDives.add(dive);
						}
					}
					
					// Highlight all viable dives in the list.
					logbookList.setSelectedValues(selectedDives);
				} finally {
					// Runs on both normal and exceptional exit from the search.
					Main.showWaitCursor(false);
				}
			}
			
		});
		searchButtonPanel.add(btnSearch);
		
		// Sizes the dialog to its laid-out contents after all components have been added.
		pack();
	}
	
	/*
	 * Helper method that enables or disables the given checkboxes.
	 */
	private void setCheckBoxState(List<JCheckBox> checkBoxes, boolean state) {
		// Changes only whether each box can be used, never whether it is checked.
		for (JCheckBox box : checkBoxes) {
			box.setEnabled(state);
		}
	}
	
	/*
	 * Helper method that checks whether dive has properties specified by the dive attributes.
	 */
	private boolean hasProperties(Dive dive, Date startDate, Date endDate, String locationName, String siteName, Device device, Person buddy, String note, Integer rating,
			Integer lowTime, Integer upTime, Integer lowDepth, Integer upDepth, List<Class<? extends Gas>> enabledGases, List<Boolean> enabledDecos) {
		
		// Date must be in range.
		boolean dateStatus = Utility.isInRange(dive.getDateTime(), startDate, endDate);
		
		// Locality must be same.
		boolean siteStatus = true;
		// The site filter applies only with a non-empty locality. A site name given without a
		// locality is ignored.
		if (locationName != null && !locationName.isEmpty()) {
			Site site = dive.getDiveSite();
			if (site != null) {
				// Exact, case-sensitive comparison of locality names. The site name is compared
				// only after the locality matches.
				siteStatus = site.getLocalityName().equals(locationName);
				
				// If specific site name specified, site name must be same too.
				if (siteStatus && siteName != null && !siteName.isEmpty()) {
					siteStatus = site.getSiteName().equals(siteName);
				}
			} else {
				// Dives without a site do not match a location search.
				siteStatus = false;
			}
		}
		
		// Device must be same if specified.
		boolean deviceStatus = true;
		if (device != null) {
			Device parentDevice = dive.getParentDevice();
			// A dive with no device never matches once a device is chosen.
			deviceStatus = parentDevice != null && parentDevice.equals(device);
		}
		
		// Dive buddy must be same if specified.
		boolean buddyStatus = true;
		if (buddy != null) {
			Person diveBuddy = dive.getBuddy();
			// A dive with no buddy never matches once a buddy is chosen.
			buddyStatus = diveBuddy != null && diveBuddy.equals(buddy);
		}
		
		// Note must contain text if not blank.
		boolean noteStatus = true;
		if (note != null && !note.isEmpty()) {
			String diveNote = dive.getNotes();
			// Case-sensitive substring test. A dive without notes fails any non-empty note search.
			noteStatus = diveNote != null && diveNote.contains(note);
		}
		
		// Rating must be greater or equal.
		boolean ratingStatus = true;
		if (rating != null) {
			Integer diveRating = dive.getDiveRating();
			// The chosen rating is a minimum; a choice of 3 accepts dives rated 3 or 4 and rejects
			// unrated dives.
			ratingStatus = diveRating != null && diveRating >= rating;
		}
		
		// Breathing gas type must be one of the enabled ones if specified.
		boolean gasStatus = true;
		if (enabledGases != null) {
			Gas diveGas = dive.getGas();
			// && binds before ||, so this reads (empty list and no gas) or (gas present and its
			// exact runtime class listed). Because contains compares class objects, a gas class
			// that is not in the list does not match even if it extends a listed one.
			gasStatus = enabledGases.isEmpty() && diveGas == null || (diveGas != null && enabledGases.contains(diveGas.getClass()));
		}
		
		// Decompression status must match if specified.
		boolean decoStatus = true;
		if (enabledDecos != null) {
			Dive.Profile diveProfile = dive.getDiveProfile();
			// Reads as (empty list and no profile) or (non-empty list and profile present and one
			// enabled case holds). Index 0 accepts profiles without a decostop event, index 1
			// profiles with one. For example, only "deco" checked gives [false, true] and matches
			// only dives whose profile records a decostop.
			decoStatus = (
					// No selection scenario.
					(enabledDecos.isEmpty() && diveProfile == null)
						|| // Or - selected no deco / deco scenarios ...
					(!enabledDecos.isEmpty() && diveProfile != null) &&
					((enabledDecos.get(0) && !diveProfile.hasEvent(Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP)) || 
					 (enabledDecos.get(1) && diveProfile.hasEvent(Dive.Profile.Event.SAMPLE_EVENT_DECOSTOP)))
				);
		}
		
		// Dive time and depth must be in range.
		Measurable<Duration> lowTimeMeasurable = Measure.valueOf(lowTime, Units.DISPLAY.DURATION);
		// The whole-number selector bounds become measures in the same display units they were
		// shown in, so they can be compared with the dive's stored time and depth. The bounds are
		// unboxed here, so they must not be null.
		Measurable<Duration> upTimeMeasurable = Measure.valueOf(upTime, Units.DISPLAY.DURATION);
		Measurable<Length> lowDepthMeasurable = Measure.valueOf(lowDepth, Units.DISPLAY.LENGTH);
		Measurable<Length> upDepthMeasurable = Measure.valueOf(upDepth, Units.DISPLAY.LENGTH);
		boolean timeStatus = Utility.isInRange(dive.getDiveTime(), lowTimeMeasurable, upTimeMeasurable);
		boolean depthStatus = Utility.isInRange(dive.getMaxDepth(), lowDepthMeasurable, upDepthMeasurable);
		
		// A dive matches only if all ten criteria hold; each criterion left unset was already
		// counted as true above.
		if (dateStatus && siteStatus && deviceStatus && buddyStatus && noteStatus && ratingStatus && timeStatus && depthStatus && gasStatus && decoStatus) {
			return true;
		}
		
		return false;
	}
	
}
