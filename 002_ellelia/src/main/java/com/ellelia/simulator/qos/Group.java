/*
 * Declares a named, removable group that can nest under a parent group, with name uniqueness and
 * removal checks left to implementations.
 */
package com.ellelia.simulator.qos;

import com.ellelia.util.NamedObject;
import com.ellelia.util.Removeable;

public interface Group extends NamedObject, Removeable {

	public void setParentGroup(Group parentGroup);

	public Group getParentGroup();

	public String getName();

	public void setName(String name);

	public String getUniqueName(String newName, Group group);

	public boolean canRemove(Group group);
}
