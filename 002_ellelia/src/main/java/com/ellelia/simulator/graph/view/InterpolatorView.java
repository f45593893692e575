/*
 * Holds a list of interpolators and a list of observers for a graph view whose drawing and limit
 * handling are left to subclasses. notifyObservers calls decoratableChanged on each registered
 * observer in the order they were added. paint forwards to doPaint. getMaxY scans every
 * interpolator, while getMinY is fixed at 0.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.view.ApplyableViewContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

public abstract class InterpolatorView
	extends ApplyableViewContainer
	{
  private static final String NL_X = "X";
  private static final String NL_Y = "Y";

	protected String horizAxisName = NL_X;
	protected String vertAxisName	= NL_Y;

	protected Vector interpolators	= new Vector();
	protected Vector observers			= new Vector();

	public void addInterpolator ( Interpolator interpol )
		{
		interpolators.add( interpol );
		}

	/**
	 * Returns the live list itself, so callers see later additions and can change it.
	 */
	public Vector getInterpolators ()
		{
		return interpolators;
		}

	public void addObserver ( DecoratableObserver observer )
		{
		observers.add( observer );
		}

	/**
	 * Only clears the list; observers already notified are not told anything.
	 */
	public void removeAllObservers ()
		{
		observers.removeAllElements();
		}

	protected void notifyObservers ()
		{
		for ( Enumeration enumr= observers.elements(); enumr.hasMoreElements(); )
			{
			DecoratableObserver o = (DecoratableObserver) enumr.nextElement();
			o.decoratableChanged();
			}
		}

	public void paint ( Graphics g )
		{
		doPaint( g );
		}

	/**
	 * Keeps the largest getMaxY over all interpolators. With an empty list the result is
	 * Float.MIN_VALUE.
	 */
	public float getMaxY ()
		{
		Enumeration	enumr  = interpolators.elements();
		float       maxY   = Float.MIN_VALUE;

		while ( enumr.hasMoreElements() )
			{
			Interpolator interpol = (Interpolator) enumr.nextElement();
			float        interpolMax = interpol.getMaxY();

			if ( interpolMax > maxY )
				maxY = interpolMax;
			}
		return maxY;
		}

	public float getMinY ()
		{
		return 0;
		}
	public abstract void			setPositiveXLimit ( double limit );
	public abstract void			setPositiveYLimit ( double limit );
	public abstract double []	getCurValues ();
	public abstract Color[]		getColors ();
	public abstract void			addKeys ();
	public abstract void			reduceKeys ();
	public abstract void			bringGraphToFront ( int index );
	public abstract String		getCurArgString ();
	public abstract Color			getColor ( int index );

	protected abstract void		doPaint ( Graphics g );

	public void setVertAxisName ( String name )
		{
		vertAxisName = name;
		}

	public void setHorizAxisName ( String name )
		{
		horizAxisName = name;
		}

	public String getVertAxisName ()
		{
		return vertAxisName;
		}

	public String getHorizAxisName ()
		{
		return horizAxisName;
		}
	}
