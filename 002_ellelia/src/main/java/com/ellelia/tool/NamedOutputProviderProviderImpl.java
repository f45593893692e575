/*
 * Groups output providers under a name and gives combined access to them. getAllOutputs copies
 * every provider's outputs into one fresh Vector in provider order. removeOutputs clears each
 * provider in turn. Equality and hashing both use the name together with the provider list.
 */
package com.ellelia.tool;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.util.Iterator;
import java.util.Vector;

public class NamedOutputProviderProviderImpl implements com.ellelia.tool.NamedOutputProviderProvider {
	private final Vector<OutputProvider> outputProviders = new Vector<OutputProvider>();
	private String name;
	public NamedOutputProviderProviderImpl(String name) {
		this.name = name;
	}
	
	public void addOutputProvider(NamedOutputProvider outputProvider) {
		outputProviders.add(outputProvider);
	}
	
	public Iterator<OutputProvider> getOutputProviders() {
		return outputProviders.iterator();
	}
	
	public String getOutputProviderProviderName() {
		return this.name;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof NamedOutputProviderProviderImpl)) {
			return false;
		}
		NamedOutputProviderProviderImpl other = (NamedOutputProviderProviderImpl)obj;

		// The name and the provider list are each compared with null-tolerant helpers, matching
		// the two fields that hashCode combines.
		if(!StringUtil.equals(name, other.name) ||
		   !Util.equals(outputProviders, other.outputProviders)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int h = (name == null) ? 0 : name.hashCode();
		return 31 * h + outputProviders.hashCode();
	}

	public Iterator<?> getAllOutputs() {
		Vector<Object> v = new Vector<Object>();
		for(OutputProvider op: outputProviders) {
			Iterator<?> it = op.getOutputs();
			// A provider that returns a null iterator adds nothing, instead of failing.
			if(it != null) {
				while(it.hasNext()) {
					v.add(it.next());
				}
			}
		}
		return v.iterator();
	}

	public void removeOutputs() {
		for(OutputProvider op: outputProviders) {
			op.removeOutputs();
		}
	}
}
