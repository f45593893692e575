/*
 * Shows the decorated view's current values as a pie chart titled with its current argument
 * string, and rebuilds the chart whenever the view reports a change.
 */
package com.ellelia.simulator.graph.view;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.border.EtchedBorder;

public class InterpolatorViewPieChart
	extends InterpolatorViewDecorator
	{
	protected PieChartView pieChart = new PieChartView();

	public InterpolatorViewPieChart ( DecoratedInterpolatorView container)
		{
		super( container );
		setBorder( new EtchedBorder( EtchedBorder.LOWERED ) );
		setLayout( new BorderLayout() );
		add( pieChart, "Center" );
		setPreferredSize( new Dimension( 150, 150 ) );
		}

	public void setDecoratable ( InterpolatorView decoratable )
		{
		// Ignores the argument and reads the view from the container instead.
		decoratableChanged();
		}

	public void decoratableChanged()
		{
		InterpolatorView decoratable= container.getDecoratable();
		pieChart.setTitle( decoratable.getCurArgString() );
		pieChart.rescale( decoratable.getCurValues(), decoratable.getColors() );
		repaint();
		}
	}
