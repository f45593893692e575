/*
 * Builds a small panel for an interpolator view that picks its positive Y limit from a fixed scale
 * and, unless minimum controls are requested, adds or reduces key points. setDecoratable stores
 * the view and builds the panel from the scale at that moment, so setYScale must come first to
 * change the offered values. The first selection is the smallest scale step that covers the view's
 * current maximum Y, and it is pushed to the view at once. Later combo changes and button presses
 * call straight back into the view.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InterpolatorControlsView
	extends InterpolatorViewDecorator
	{
	static final String STR_MORE_POINTS  = ResourceBundleManager.getString ( "more.points" );
	static final String STR_LESS_POINTS  = ResourceBundleManager.getString ( "less.points" );
	/**
	 * Must stay ascending: the initial selection search below assumes each entry is larger than
	 * the one before it.
	 */
	private int [] yValues = new int [] { 5, 10, 20, 50, 100, 200, 500 };

	protected InterpolatorView decoratable;
	protected JLabel yScaleLabel = new JLabel( "" );
	protected boolean minimumControls = false;

	public InterpolatorControlsView ( DecoratedInterpolatorView container, boolean minimumControls )
		{
		super ( container );
		this.minimumControls = minimumControls;
		setPreferredSize( new Dimension( 150, 150 ) );
		}

	public void setDecoratable ( InterpolatorView decoratable )
		{
		this.decoratable = decoratable;
		// Each call adds one more control panel to this decorator.
		add( controlPanel() );
		}

	public void decoratableChanged ()
		{
		repaint();
		}
	public void setYScale ( int [] yScale )
		{
		this.yValues = yScale;
		}
	public void setYScaleLabel ( String text )
		{
		yScaleLabel.setText( text );
		}
	protected JPanel controlPanel ()
		{
		JPanel             p                = new JPanel( new GridBagLayout() );
		GridBagConstraints c                = new GridBagConstraints();
		GridBagLayout      bag              = (GridBagLayout) p.getLayout();
		c.insets.left   = 2;
		c.insets.right  = 2;
		c.insets.top    = 2;
		c.insets.bottom = 2;
		c.fill          = GridBagConstraints.NONE;
		c.anchor        = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;

		c.gridx = 0;
		// gridy goes from 0 to 1 here, so the label and combo sit on row 1 and row 0 stays empty.
		c.gridy++;
		c.gridwidth = 1;
		c.fill      = GridBagConstraints.NONE;
		bag.setConstraints( yScaleLabel, c );
		p.add( yScaleLabel );

		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		String [] s = new String[ yValues.length ];

		for ( int i = 0; i < yValues.length; i++ )
			s[ i ] = String.valueOf( yValues[ i ] );

		final JComboBox maxYSelector = new JComboBox( s );
		maxYSelector.addItemListener
		( new ItemListener()
			{
			public void itemStateChanged ( ItemEvent e )
				{
				int i = maxYSelector.getSelectedIndex();

				// A selected index of -1 means nothing is selected; it is skipped so the scale
				// array is never read at a negative index.
				if ( 0 <= i )
					decoratable.setPositiveYLimit( yValues[ i ] );
				}
			}
		);

		float maxY           = decoratable.getMaxY();
		int   limitValueIndex= 0;

		// Finds the step i with yValues[i-1] < maxY <= yValues[i]. With the default scale and maxY
		// 37, i is 3 and the limit is 50. When maxY is 5 or less, nothing matches and index 0 (5)
		// stays. Above 500 an error is logged and the last step is used.
		if ( maxY > yValues[ yValues.length - 1 ] )
			{
			final String NL_ERR = "Y value is beyond the limit.";
			Log.general().error( NL_ERR );
			limitValueIndex = yValues.length - 1;
			}
		else
			for ( int i = yValues.length - 1; i > 0; i-- )
				if ( maxY > yValues[ i - 1 ] && maxY <= yValues[ i ] )
					{
					limitValueIndex = i;
					break;
					}

		// The listener only fires when the selection actually changes. Index 0 is already selected
		// by default and fires nothing, so the limit is also set directly.
		maxYSelector.setSelectedIndex( limitValueIndex );
		decoratable.setPositiveYLimit( yValues[ limitValueIndex ] );
		bag.setConstraints( maxYSelector, c );
		p.add( maxYSelector );

		// Minimum controls leave out both point buttons. The panel then holds only the scale label
		// and combo.
		if ( false == minimumControls )
			{
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 2;
			c.fill      = GridBagConstraints.NONE;
			c.anchor    = GridBagConstraints.CENTER;
			JButton addPts = new JButton( STR_MORE_POINTS );
			addPts.setMnemonic( 'M' );
			addPts.addActionListener
			( new ActionListener()
				{
				public void actionPerformed ( ActionEvent e )
					{
					decoratable.addKeys();
					}
				}
			);
			bag.setConstraints( addPts, c );
			p.add( addPts );
			c.gridy++;
			JButton deletePts = new JButton( STR_LESS_POINTS );
			deletePts.setMnemonic( 'L' );
			deletePts.addActionListener
			( new ActionListener()
				{
				public void actionPerformed ( ActionEvent e )
					{
					decoratable.reduceKeys();
					}
				}
			);
			bag.setConstraints( deletePts, c );
			p.add( deletePts );
			}

		return p;
		}
	}
