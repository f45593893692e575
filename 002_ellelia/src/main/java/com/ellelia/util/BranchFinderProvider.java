package com.ellelia.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a link between a {@link Branch} and an IBranchFinder.
 */
public class BranchFinderProvider {

    private BranchFinderProvider() {
    }
    
    /**
     * registerFinder changes this list while holding the class lock.
     */
    private static List<IBranchFinder> finders = new LinkedList<IBranchFinder>(); 

    /**
     * Registers a branch finder for later use, unless a finder of the same
     * class is already registered.
     * @param finder the finder
     */
    public static synchronized void registerFinder(IBranchFinder finder) {
        List<IBranchFinder> list = getFinders();
        boolean found = false;
        for (Iterator<IBranchFinder> it = list.iterator(); !found && it.hasNext(); ) {
            IBranchFinder f = it.next();
            // Duplicates are judged by exact class, so a subclass counts as a new finder. The
            // first instance of a class stays and later ones are ignored.
            found = f.getClass().equals(finder.getClass());
        }
        if (!found) {
            list.add(finder);
        }
    }

    /**
     * Retrieves a registered finder that is applicable to the specified class
     * @param branchClass the class
     */
    public static synchronized IBranchFinder getFinder(final Class<?> branchClass) {
        IBranchFinder matchingFinder = null;
        // The loop does not stop at a match, so the last applicable finder registered wins. The
        // result is null if none applies.
        for (IBranchFinder finder : getFinders()) {
            if (finder.isApplicable(branchClass)) {
                matchingFinder = finder;
            }
        }
        return matchingFinder;
    }

    private static List<IBranchFinder> getFinders() {
        return finders;
    }
}
