/*
 * Draws a legend for an interpolator view, one row per interpolator with a colour swatch and the
 * interpolator's ID. The rows are built once in setDecoratable from the view's interpolator list
 * and its colour for each position, so row j, colour j and interpolator j share one index.
 * Releasing the mouse over a swatch asks the view to bring that graph to the front. Later change
 * notifications leave the legend as it was built.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.simulator.graph.Interpolator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InterpolatorLegendView
	extends InterpolatorViewDecorator
	{
	protected InterpolatorView decoratable;

	public InterpolatorLegendView ( DecoratedInterpolatorView container )
		{
		super ( container );
		setPreferredSize( new Dimension( 150, 150 ) );
		}

	public void setDecoratable ( InterpolatorView decoratable )
		{
		this.decoratable = decoratable;
		setLayout( new BorderLayout() );
		JComponent view       = buildView();
		JScrollPane scrollView= new JScrollPane( view );
		add( scrollView, "Center" );
		}

	public void decoratableChanged ()
		{
		}

	/**
	 * Lays out two columns: swatches in column 0 and ID labels in column 1, with one grid row per
	 * interpolator index.
	 */
	protected JComponent buildView ()
		{
		JPanel             p    = new JPanel( new GridBagLayout() );
		p.setBackground( SystemColor.window );
		GridBagConstraints c    = new GridBagConstraints();
		GridBagLayout      bag  = (GridBagLayout) p.getLayout();
		c.insets.left   = 2;
		c.insets.right  = 2;
		c.insets.top    = 2;
		c.insets.bottom = 2;
		c.fill          = GridBagConstraints.BOTH;
		c.anchor        = GridBagConstraints.WEST;
		c.gridwidth     = 1;

		Vector      interpols  = decoratable.getInterpolators();
		JComponent  [] jc      = new JComponent[ interpols.size() ];

		for ( int j = 0; j < interpols.size(); j++ )
			{
			c.gridx = 0;
			c.gridy = j;
			final Color    color   = decoratable.getColor( j );
			final int      index   = j;
			// The swatch is a three-pixel band across the middle: brighter, plain and darker
			// colour from top to bottom, on a window-coloured background. Its preferred size is 50
			// by 10.
			jc[ j ]                = new JComponent()
				{
				public void paint ( Graphics g )
					{
					int w = getWidth();
					int h = getHeight();
					g.setColor( SystemColor.window );
					g.fillRect( 0, 0, w, h );
					g.setColor( color.brighter() );
					g.drawLine( 1, h / 2 - 1, w - 3, h / 2 - 1 );
					g.setColor( color );
					g.drawLine( 1, h / 2, w - 3, h / 2 );
					g.setColor( color.darker() );
					g.drawLine( 1, h / 2 + 1, w - 3, h / 2 + 1 );
					}
				public Dimension getPreferredSize ()
					{
					return new Dimension( 50, 10 );
					}
				};
			jc[ j ].addMouseListener
			( new MouseAdapter()
				{
				public void mouseReleased ( MouseEvent e )
					{
					decoratable.bringGraphToFront( index );
					}
				}
			);
			bag.setConstraints( jc[ j ], c );
			p.add( jc[ j ] );
			c.gridx = 1;
			JLabel      l        = new JLabel();
			// The list is a raw Vector, so each element is cast to Interpolator to read its ID.
			Interpolator interpol= (Interpolator) interpols.elementAt( j );
			l.setText( interpol.getID() );
			bag.setConstraints( l, c );
			p.add( l );
			}
		JScrollPane scroll= new JScrollPane( p );
		JPanel wrapper= new JPanel( new BorderLayout() );
		// Putting the scroll pane at North keeps the rows at their preferred height at the top
		// rather than stretching them over the panel.
		wrapper.add( "North", scroll );
    return wrapper;
		}
	}
