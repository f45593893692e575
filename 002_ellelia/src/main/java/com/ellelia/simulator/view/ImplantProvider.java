/*
 * Supplies a Component to embed, chosen by the given context.
 */
package com.ellelia.simulator.view;

import java.awt.Component;

public interface ImplantProvider {

	public Component getImplant(Object context);
	
}
