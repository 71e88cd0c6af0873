package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import brinelix.main.java.core.Dive;
import brinelix.main.java.core.ImageUtility;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;

/**
 * Shows a dive's rating as a series of stars.  The user can reset the value by clicking in this panel.  For use
 * in the divelog browser.
 */
public class RatingPanel extends JPanel
{
	/**
	 * 	The panel's maximum dimensions.
	 * 
	 */
	public static final Dimension PANEL_DIMENSIONS;
	
	/**
	 * Renders each rating entry of a combo box as its precomputed star image, null included.
	 */
	private static final class RatingPanelRenderer extends JLabel implements ListCellRenderer
	{
		
		public RatingPanelRenderer()
		{
			setText(null);
			setIcon(null);
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
			setPreferredSize(PANEL_DIMENSIONS);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			Integer rating = (Integer) value;
			// A null value maps to the all-empty icon because the cache holds a null key.
			setIcon(RATING_GRAPHICS_CACHE.get(rating));
			// color the cell appropriately according to the selection state of the list:
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
		
		private static final long serialVersionUID = -3270512097220472193L;
	}
	
	private static final class DiveRatingSymbol extends JLabel
	{
		private final Integer value;
		
		private DiveRatingSymbol(Integer ratingValue, MouseListener listener)
		{
			this.value = ratingValue;
			if (listener != null)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				addMouseListener(listener);
			}
		}
		
		public Integer getRatingValue()
		{
			return value;
		}
		
		public void setRatingIcon(Icon icon)
		{
			setSize(icon.getIconWidth(), icon.getIconHeight());
			setIcon(icon);
		}
		
		@Override
		public String toString()
		{
			return String.valueOf(value);
		}
		
		private static final long serialVersionUID = 6056977819596128020L;
	}
	
	/**
	 * Returns a configured rating panel that is active with the current user and dive.
	 * 
	 * @param currentUser the active user
	 * @param dive the dive with which to get the rating panel
	 * @return the configured rating panel component
	 */
	public static JComponent getRatingPanelComponent(User currentUser, Dive dive)
	{
		return new RatingPanel(currentUser, dive);
	}
	
	/**
	 * Returns a combo box with the various possible rating values to select as entries, and a fixed size of which to
	 * render the actual behavior of this class.
	 * 
	 * @return the rating selector combo box
	 */
	public static GenericJComboBox<Integer> buildRatingSelectorComponent()
	{
		// The key set of a HashMap has no defined order, so the position of the null entry depends
		// on hashing rather than insertion.
		GenericJComboBox<Integer> selector = new GenericJComboBox<>(RATING_GRAPHICS_CACHE.keySet());
		selector.setRenderer(new RatingPanelRenderer());
		selector.setSelectedIndex(0); // reset to <none> setting
		return selector;
	}
	
	private static Map<Integer, ImageIcon> buildRatingGraphicsCache()
	{
		Map<Integer, ImageIcon> ratingIcons = new HashMap<>(MAX_RATING + 1);
		// HashMap accepts a null key, which stands for "no rating" and draws all stars empty.
		ratingIcons.put(null, buildRatingPanelIcon(null));
		for (int i = 1; i <= MAX_RATING; i++)
		{
			ratingIcons.put(i, buildRatingPanelIcon(i));
		}
		return ratingIcons;
	}
	
	private static ImageIcon buildRatingPanelIcon(Integer rating)
	{
		return new ImageIcon(ImageUtility.getComponentImage(new RatingPanel(rating), PANEL_DIMENSIONS.width,
				PANEL_DIMENSIONS.height, null, null));
	}
	
	private static Dimension computeMaxPanelDimensions()
	{
		// Width fits MAX_RATING stars of the wider icon; with three stars 20 pixels wide that
		// gives 60.
		return new Dimension(Math.max(GOLD_STAR.getIconWidth(), EMPTY_STAR.getIconWidth()) * MAX_RATING,
				Math.max(GOLD_STAR.getIconHeight(), EMPTY_STAR.getIconHeight()));
	}
	
	public void setParent(Component parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Displays a static rating panel.
	 * 
	 * @param numActiveSymbols the number of symbols active in this rating
	 */
	private RatingPanel(Integer numActiveSymbols)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for (int rating = 1; rating <= RatingPanel.MAX_RATING; rating++)
		{
			DiveRatingSymbol symbol = new DiveRatingSymbol(rating, null);
			this.ratingSymbols.add(symbol);
			add(symbol);
		}
		resetRatingSymbols(numActiveSymbols);
	}
	
	/**
	 * Creates a panel that displays the given dive's rating, and accepts mouse actions for interactive control.
	 * 
	 * @param currentUser the current user
	 * @param dive the dive whose rating is to be displayed
	 */
	private RatingPanel(User currentUser, Dive dive)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for (int rating = 1; rating <= RatingPanel.MAX_RATING; rating++)
		{
			DiveRatingSymbol symbol = buildRatingSymbol(currentUser, dive, rating);
			this.ratingSymbols.add(symbol);
			add(symbol);
		}
		// The dive rating may be null, which shows every star empty.
		resetRatingSymbols(dive.getDiveRating());
	}
	
	private DiveRatingSymbol buildRatingSymbol(final User currentUser, final Dive dive, final Integer rating)
	{
		return new DiveRatingSymbol(rating, new MouseListener()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
			}
			
			@Override
			public void mouseEntered(MouseEvent event)
			{
				// Hovering previews the rating: stars up to this one turn gold until the mouse
				// leaves.
				resetRatingSymbols(rating);
			}
			
			@Override
			public void mouseExited(MouseEvent event)
			{
				resetRatingSymbols(dive.getDiveRating());
			}
			
			@Override
			public void mousePressed(MouseEvent event)
			{
				try
				{
					// toggle the value from the last rating:
					Integer newRating = !rating.equals(dive.getDiveRating()) ? rating : null;
					dive.setDiveRating(newRating);
					currentUser.saveObject(dive);
				}
				catch (ApplicationException e)
				{
					ApplicationExceptionHandler.handleException(parent, e, false);
				}
				catch (Exception e)
				{
					ApplicationExceptionHandler.handleException(parent, e, false);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent event)
			{
				resetRatingSymbols(dive.getDiveRating());
				// The divelog is reloaded after the stored rating changes so the list shows the
				// new value.
				Main.reloadDivelog();
			}
		});
	}
	
	private void resetRatingSymbols(Integer threshold)
	{
		for (DiveRatingSymbol symbol : this.ratingSymbols)
		{
			// Stars whose value is at most the threshold are gold; a null threshold leaves all
			// empty.
			if (threshold != null && symbol.getRatingValue() <= threshold)
			{
				symbol.setRatingIcon(RatingPanel.GOLD_STAR);
			}
			else
			{
				symbol.setRatingIcon(RatingPanel.EMPTY_STAR);
			}
		}
	}
	
	private static final long serialVersionUID = 6120234843078354641L;
	
	private static final ImageIcon GOLD_STAR = new ImageIcon(Utility.getApplicationResource(RatingPanel.class,
			"images/gold_star.png"));
	
	private static final ImageIcon EMPTY_STAR = new ImageIcon(Utility.getApplicationResource(RatingPanel.class,
			"images/empty_star.png"));
	
	private static final Integer MAX_RATING = 3;
	
	private static final Map<Integer, ImageIcon> RATING_GRAPHICS_CACHE; // precompute all the possible icons
	
	// define these here, because the next line of code references them, and so the values need to have been assigned:
	static
	{
		PANEL_DIMENSIONS = computeMaxPanelDimensions();
		RATING_GRAPHICS_CACHE = buildRatingGraphicsCache();
	}
	
	private Component parent;
	
	private final List<DiveRatingSymbol> ratingSymbols = new ArrayList<>();
	
}
