/*
 * Defines a UI over a collection of configurations that can add, reload, select and remove
 * entries, and apply them.
 */
package webtool.assertion.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableConfiguration;

public interface AssertionCollectionUI extends Applyable {
	void add(ApplyableConfiguration config);

	void reload(ApplyableConfiguration config);

	void select(ApplyableConfiguration config);

	void remove(ApplyableConfiguration config);
}
