package webtool.assertion.gui;

import java.util.Collection;

import webtool.assertion.AssertionList;

/**
 * Holds one owner's assertions; adding and removing work on whole collections.
 */
public interface AssertionManager {
    /** Returns all available assertions. */
    public AssertionList getAssertions();

    /** Adds collections of assertions. */
    public void addAssertions(Collection assertions);

    /** Removes collections of assertions. */
    public void removeAssertions(Collection assertions);
}
