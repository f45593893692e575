package com.ellelia.simulator.graph.view;

import java.awt.event.MouseEvent;

/**
 * Time view where the popup is never given a clicked point or graph.
 */
public class UneditableTimeLinearInterpolatorView
	extends TimeLinearInterpolatorView
	{
	//  Shows the popup without the clicked point and graph.
	protected void popup ( MouseEvent e, int [] pt, int [] gr )
		{
		super.popup( e, null, null );
		}
	}
