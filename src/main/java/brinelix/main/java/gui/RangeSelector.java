/*
 * Lays out two components of one type side by side with a " - " label between them, as the start
 * and end of a range. Property changes on either field, and key presses on the start field, call
 * the subclass's validate(). Subclasses supply the range values, the check and the widest content
 * width; computeMinimumFieldSize pairs that width with the taller field height, and the setters
 * apply one size to both fields.
 */
package brinelix.main.java.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class RangeSelector<T extends JComponent> extends JPanel
{
	protected static final float FIELD_WIDTH_FACTOR = 1.15f;
	
	protected final T start;
	
	protected final T end;
	
	public RangeSelector(T start, T end)
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Three content columns (start, dash, end) with zero weight keep their preferred widths;
		// the fourth entry only carries the Double.MIN_VALUE filler weight.
		gridBagLayout.columnWidths = new int[] {0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		this.start = start;
		GridBagConstraints gbc_start = new GridBagConstraints();
		gbc_start.insets = new Insets(0, 0, 0, 5);
		gbc_start.gridx = 0;
		gbc_start.gridy = 0;
		this.start.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				RangeSelector.this.validate();
			}
		});
		// Only the start field reacts to keys; keyPressed is delivered before the key's character
		// reaches the field.
		this.start.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				RangeSelector.this.validate();
			}
		});
		add(this.start, gbc_start);
		
		JLabel label = new JLabel(" - ");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 0, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 0;
		add(label, gbc_label);
		
		this.end = end;
		// No right inset here, so the 5-pixel gaps only separate start, dash and end.
		GridBagConstraints gbc_end = new GridBagConstraints();
		gbc_end.gridx = 2;
		gbc_end.gridy = 0;
		this.end.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				RangeSelector.this.validate();
			}
		});
		add(this.end, gbc_end);
	}
	
	public void setMinimumFieldSize(Dimension size)
	{
		setMinimumFieldSize(start, size);
		setMinimumFieldSize(end, size);
	}
	
	public void setMinimumFieldWidth(int width)
	{
		setMinimumFieldWidth(start, width);
		setMinimumFieldWidth(end, width);
	}
	
	public Dimension computeMinimumFieldSize()
	{
		// Using the taller of the two preferred heights lets both fields take this one size
		// without clipping either.
		return new Dimension(computeMaximumContentsWidth(), getMaximumPreferredHeight());
	}
	
	/**
	 * Each field measures the pattern in its own font; if start gives 80 and end gives 92 pixels,
	 * the result is 92.
	 */
	protected int computeMaximumTextWidthOfInput(String pattern)
	{
		int startFieldTextWidth = computeTextWidthInField(pattern, start);
		int endFieldTextWidth = computeTextWidthInField(pattern, end);
		return Math.max(startFieldTextWidth, endFieldTextWidth);
	}
	
	private int computeTextWidthInField(String pattern, T field)
	{
		return field.getFontMetrics(field.getFont()).stringWidth(pattern);
	}
	
	private int getMaximumPreferredHeight()
	{
		return Math.max(getPreferredHeightForField(start), getPreferredHeightForField(end));
	}
	
	private void setMinimumFieldSize(T field, Dimension size)
	{
		// Setting both minimum and preferred size makes GridBagLayout keep this size whether or
		// not it has spare room.
		field.setMinimumSize(size);
		field.setPreferredSize(size);
	}
	
	private void setMinimumFieldWidth(T field, int width)
	{
		// Keeps the field's current preferred height, so an earlier setMinimumFieldSize height
		// survives a later width change.
		setMinimumFieldSize(field, new Dimension(width, getPreferredHeightForField(field)));
	}
	
	private int getPreferredHeightForField(T field)
	{
		return field.getPreferredSize().height;
	}
	
	private static final long serialVersionUID = 8766159751257345457L;
	
	public abstract int computeMaximumContentsWidth();
	
	public abstract Object getStart();
	
	public abstract Object getEnd();
	
	/**
	 * Overriding Container.validate means Swing's own layout passes also call the subclass check.
	 */
	@Override
	public abstract void validate();
	
}
