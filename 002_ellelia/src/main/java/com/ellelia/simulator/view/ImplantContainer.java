/*
 * Accepts ImplantProvider objects that supply components for a context.
 */
package com.ellelia.simulator.view;

public interface ImplantContainer {

	public void addImplantProvider(ImplantProvider provider);
	
}
