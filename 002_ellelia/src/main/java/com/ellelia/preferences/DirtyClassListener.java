/*
 * A callback contract with one no-argument method for marking something dirty.
 */
package com.ellelia.preferences;

public interface DirtyClassListener 
{
	public void setDirty();

}
