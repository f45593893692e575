/*
 * Draws a tilted pie chart with a visible side edge and an optional centred title above it.
 * rescale turns values into whole-degree slice angles and stores the colours. paint then draws the
 * darker side, the top face with light outlines, and window-coloured edges. A main method shows a
 * three-slice sample in a frame.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.gui.GraphPointUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

class PieChartView
	extends JComponent
	{
	protected int[]					data		= null;
	protected Color[]				colors	= null;
	protected String				title		= null;

	public void setTitle ( String title )
		{
		this.title = title;
		}

	/**
	 * Null or empty input is ignored and the previous slices remain. Each slice gets
	 * (int)(value*360/total) degrees. For {1,2,4}, total 7 gives 51, 102 and 205, leaving 2
	 * degrees that paint fills. A zero total splits evenly: three values give 120 each.
	 */
	public void rescale ( double [] d, Color [] colors )
		{
		if ( null == d || 0 == d.length )
			return;

		this.colors	= colors;
		double total= 0;
		for ( int j = 0; j < d.length; j++ )
			total += d[ j ];
		data	= new int[d.length];
		for ( int j = 0; j < data.length; j++ )
			data[ j ]	= (GraphPointUtil.equal( total, 0.0 ) ? 360 / d.length : (int) (d[ j ] * 360.0 / total));
		repaint();
		}

	public void paint ( Graphics g )
		{
		if ( null == data || 0 == data.length )
			return;

		FontMetrics	metrics	= g.getFontMetrics();
		int	h		= metrics.getHeight();
		int	width	= getWidth();
		// One text line is reserved at the top for the title. With a 150x150 component and h 15,
		// height is 135, x 12, y 20, dx 125 and dy 95.
		int	height= getHeight() - h;

		g.setColor( SystemColor.window );
		g.fillRect( 0, 0, width, height + h );
		int	x			= width > height ? 5 + (width - height) / 2 : 5;
		int	y			= height > width ? 5 + h + (height - width) / 2 : 5 + h;
		int	dx		= Math.min( width, height ) - 10;
		int	dy		= dx - 2 * h;
		int	start	= 0;
		for ( int i = 0; i < data.length; i++ )
			{
			if ( data[ i ] > 0 )
				{
				g.setColor( colors[ i ].darker() );
				// Drawing each arc h+1 times, one pixel lower each time, builds the darker side
				// edge.
				for ( int j = 0; j <= h; j++ )
					g.drawArc( x, y + j, dx, dy, start, data[ i ] );
				start += data[ i ];
				}
			}
		start	= 0;
		for ( int i = 0; i < data.length; i++ )
			{
			if ( data[ i ] > 0 )
				{
				g.setColor( colors[ i ] );
				g.fillArc( x, y, dx, dy, start, data[ i ] );
				g.setColor( colors[ i ].brighter().brighter().brighter() );
				g.drawArc( x, y, dx, dy, start, data[ i ] );
				g.setColor( colors[ i ] );
				start += data[ i ];
				}
			}
		// Degrees lost to truncation are filled in the colour of the last positive slice.
		if ( start < 360 )
			g.fillArc( x, y, dx, dy, start, 360 - start );

		g.setColor( SystemColor.window );
		// Window-coloured vertical lines and half arcs trim the edges between the top face and the
		// side.
		g.drawLine( x - 1, y, x - 1, height );
		g.drawLine( x + dx, y, x + dx, height );
		for ( int i = 0; i < 4; i++ )
			{
			g.drawArc( x, y - i, dx, dy, 0, 180 );
			g.drawArc( x, y + h + i, dx, dy, 180, 180 );
			}
		g.setColor( SystemColor.textText );
		if ( null != title )
			g.drawString( title, (width - metrics.stringWidth( title )) / 2, metrics.getAscent() );
		}

	public static void main ( String[] args )
		{
		PieChartView	view		= new PieChartView();
		double[]			values	= new double[] { 10.0, 10.0, 10.0 };
		Color[]				colors	= new Color[] { Color.red, Color.blue, Color.green };
		view.setTitle( "33/33/33" );
		view.rescale( values, colors );
    final String NL_TITLE = "PieChartView test";
		JFrame	frame	= new JFrame( NL_TITLE );
		frame.getContentPane().add( view );
		frame.setSize( 150, 150 );
		frame.show();
		frame.addWindowListener
		( new WindowAdapter()
			{
			public void windowClosing ( WindowEvent e )
				{
				System.exit( 0 );
				}
			}
		);
		}
	}
