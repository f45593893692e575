/*
 * Base panel for views placed around an interpolator view: it keeps the enclosing container and
 * receives the view's change notifications.
 */
package com.ellelia.simulator.graph.view;

import javax.swing.JPanel;

public abstract class InterpolatorViewDecorator
	extends JPanel
	implements DecoratableObserver
	{
	protected DecoratedInterpolatorView container;

	/**
	 * Package-private, so only decorators in this package can be created.
	 */
	InterpolatorViewDecorator ( DecoratedInterpolatorView container )
		{
		this.container= container;
		}
	}
