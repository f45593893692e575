package com.ellelia.data;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Vector;

/**
 * 
 * LockController represents a list of the locked rows.
 * It is responsible of locking and unlocking them, processing
 * requests.
 * <p>
 * This class uses a <code>SortableVector</code> rather than
 * a <code>Vector</code> in order to have the <code>lockedRows</code>
 * field automatically kept in order.
 * @see SortableVector
 */
public class LockController implements Sorter<Integer> {
    /**
     * Vector containing all of the locked rows.
     */
    private SortableVector<Integer> lockedRows = new SortableVector<Integer>();
    
	
	
	public LockController() {
	}

	/**
	 * Returns the live vector, so any change a caller makes alters the lock state.
	 */
	public Vector<Integer> getLockedRows() {
		return lockedRows;
	}

	/**
	 * Locks a row. Processes request.
	 * @param index The index of the row to lock.
	 */
	public void lockRow(int index) {
		Integer i = new Integer(index);
		// A duplicate lock is logged and ignored, so each index appears at most once.
		if (lockedRows.contains(i)) {
			String NL_TRYING = "Trying to lock an already locked row.";
			AppLogger.firewall(NL_TRYING);
		} else {
			// Passes this object as the Sorter, so compare below decides where the index is
			// inserted.
			lockedRows.insert(this, i);
		}
	}


    /**
     * Unlocks the row. Processes request.
     * @param index The index of the row to unlock.
     */
    public void unlockRow(int index) {
        // Removes by value because the index is boxed. remove(int) would remove by position
        // instead.
        lockedRows.remove(new Integer(index));
    }
	
	public int compare(Integer i1, Integer i2) {
      return i1.compareTo(i2);
    }

    public boolean isLocked(int row) {
        return lockedRows.contains(new Integer(row));
    }
    public void unlockAllRows() {
        lockedRows.clear();
    }
}
