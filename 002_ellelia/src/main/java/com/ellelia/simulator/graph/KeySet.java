/*
 * Keeps curve keys in a SortableVector ordered by arg through KeySorter, and answers neighbour
 * queries around any arg. getLeftKeyIndex is the shared binary search: getLeftKey,
 * getLeftKeyExclusive and both getRightKey forms derive their answers from the index it returns.
 * The public methods that touch keys are synchronized on the set, but the Key objects themselves
 * are mutable and are scaled in place. Serialization writes the key count and then each key;
 * reading inserts every key back through the sorter.
 */
package com.ellelia.simulator.graph;

import com.ellelia.gui.GraphPointUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

public class KeySet implements ParasoftExternalizable {
    private static final int version = 1;
    /**
     * Kept ascending by arg; every insertion except reset's single add goes through the sorter.
     */
    protected SortableVector keys = new SortableVector();
    protected KeySorter sorter = new KeySorter();

    public synchronized void addKey( Key key ) {
        // Whatever indexOf finds through the sorter is removed first, so the new key takes its
        // place in the sorted insert.
        int pos = keys.indexOf( sorter, key );

        if( pos >= 0 ) {
            keys.removeElementAt( pos );
        }

        keys.insert( sorter, key );

    }

    public synchronized int getKeyCount() {
        return keys.size();
    }

    public synchronized boolean removeKey( Key key ) {
        return keys.remove( key );
    }
    
    public synchronized boolean removeKey(int ind) {
        // An out-of-range index returns false instead of throwing.
        if (ind < keys.size() && ind >= 0) {
            keys.remove(ind);
            return true;
        }
        return false;
    }

    
    public synchronized void reset() {
        keys.removeAllElements();
        // A single key needs no sorting, so a plain add is enough. Interpolator.setCombinedMaximum
        // falls back on this (0, 1) shape when the combined maximum is zero.
        keys.add( new Key( 0, 1 ) );
    }
    
    // Linear search for a key with the given argument
    public synchronized Key getKey(float arg) {
        Key theKey = null;
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            Key key = (Key) iter.next();
            if (GraphPointUtil.equal(key.getArg(), arg)) {
                theKey = key;
                break;
            }
        }
        return theKey;
    }
    
    public synchronized void removeAllKeys() {
        keys.removeAllElements();
    }  
    
    public synchronized KeySet getCopy() {
        KeySet copy = new KeySet();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            Key key = (Key) iter.next();
            // Each key is duplicated, so scaling the copy leaves this set's keys untouched.
            copy.keys.insert( copy.sorter, new Key( key.arg , key.value) );
        }
        return copy;
    }
    
    public synchronized void scaleArg( float scale ) {
        
        // Skips the loop when scale is exactly 1. Keys are not re-sorted afterwards, so a negative
        // scale would leave the args in descending order.
        if (!new Float(scale).equals(new Float(1))) {
            for( Enumeration enumr = keys.elements(); enumr.hasMoreElements(); ) {
                Key key = (Key)enumr.nextElement();
                key.setArg(key.getArg()*scale);
            }
        }
        
    }
    
    public synchronized void scaleValue( float scale ) {
        // Uses the same exact-1 shortcut as scaleArg; values play no part in ordering, so any
        // scale keeps the set sorted.
        if (!new Float(scale).equals(new Float(1))) {
            for( Enumeration enumr = keys.elements(); enumr.hasMoreElements(); ) {
                Key key = (Key)enumr.nextElement();
                key.setValue(key.getValue()*scale);
            }
        }
    }

    /** 
     * @returns index of the key at or to the left of arg, or -1 if there is none
     */
    protected synchronized int getLeftKeyIndex( float arg ){
        
        // A probe key used only by the sorter comparison that narrows the range.
        Key key = new Key( arg, 0 );
        Key curKey = null, nextKey = null;

        // imin and imax are exclusive bounds that start just outside the vector.
        int imin = -1, imax = keys.size();
        
        if ( imax==0 ) return -1;
        
        // Each probe stops early when arg matches idx or falls between idx and a neighbour. Trace
        // with args 0, 4, 8, 12, 16 and arg 6: idx 2 holds 8, and 6 lies below 8 but above 4, so 1
        // is returned. With arg 100, the range narrows to idx 3 and then to 4, the last index,
        // which is returned.
        for( ;; ) {
            int idx = (imax+imin)/2;
            curKey = (Key)keys.elementAt( idx );
            if(GraphPointUtil.equal(arg,curKey.getArg())) {
                return idx;
            } else if (arg > curKey.getArg()) {
                if (idx == keys.size()-1) {
                    return idx; 
                }
                nextKey = (Key)keys.elementAt( idx + 1 );
                if (arg < nextKey.getArg()) {
                    return idx;
                }
            } else if (arg < curKey.getArg()) {
                if (idx == 0) {
                    return -1; 
                }
                nextKey = (Key)keys.elementAt( idx - 1 );
                if (arg > nextKey.getArg()) {
                    return idx-1;
                }
            }
            
            int compare = sorter.compare( key, curKey );
            if( compare > 0 ) { 
                imin = idx; 
            } else { 
                imax = idx; 
            }
            // Bounds that close in without a hit end the search with -1.
            if ((imax-imin)<=1) {
                return -1;
            }
        }
    }

    /**
     * Returns the nearest key strictly left of arg; for example, arg 8 among keys 0, 4, 8 gives
     * the key at 4.
     */
    public synchronized Key getLeftKeyExclusive( float arg ) {
        Key key = null;
        int index = getLeftKeyIndex(arg);
        if (index >= 0 && index < keys.size()) {
            key = (Key)keys.elementAt(index);
            // do not return exact match
            if (GraphPointUtil.equal(key.getArg(),arg)) {
                index--;
                if (index >= 0) {
                    key = (Key)keys.elementAt(index);
                } else {
                    key = null;
                }
            }
        }
        return key;
    }

    public synchronized Key getRightKeyExclusive( float arg ) {
        return getRightKey(arg, true);
    }

    
    public synchronized Key getLeftKey( float arg ) {
        int index = getLeftKeyIndex( arg ); 
        return (index == -1) ? null : (Key)keys.elementAt( index );
    }

    public synchronized Key getRightKey( float arg ) {
        return getRightKey(arg, false);
    }
    
    public synchronized Key getRightKey( float arg, boolean exclusive ) {
        // An empty set gives null in both modes.
        if (keys.size() == 0) return null;    
        
        int leftIndex = getLeftKeyIndex( arg );
        
        // answer key is in 0th element
        if (leftIndex == -1) {
            return (Key)keys.firstElement();
        }
        
        Key leftKey = (Key)keys.elementAt( leftIndex );
        
        // On an exact hit, the inclusive form returns that key and the exclusive form the next
        // one, or null past the end. For example, among 0, 4, 8, arg 8 gives the key at 8 or null.
        if (GraphPointUtil.equal(leftKey.getArg(),arg)) {
            if (exclusive) {
                leftIndex++;
                if (leftIndex < keys.size()) {
                    return (Key)keys.elementAt( leftIndex );
                } else {
                    return null;
                }
            }
            return (Key)keys.elementAt( leftIndex );
        } else {
            // Between keys the answer is the next index, and past the last key there is none. For
            // example, among 0, 4, 8, arg 6 gives the key at 8 and arg 9 gives null.
            if (leftIndex == (keys.size() -1)) {
                return null;
            }
            return (Key)keys.elementAt( leftIndex + 1 );
        }

    }
    
    public synchronized Key getLeftmostKey() {
        if( keys.size() > 0 ) {
            return (Key)keys.elementAt( 0 );
        } else {
            return null;
        }
    }
    
    public synchronized Key getRightmostKey() {
        if( keys.size() > 0 ) {
            return (Key)keys.elementAt( keys.size()-1 );
        } else {
            return null;
        }
    }

    /**
     * The comparison is strict, so ties keep the earliest key; returns null when the set is empty.
     */
    public synchronized Key getHighest() {
        Key highest = null;
        if (keys.size() > 0) {
            highest = (Key)keys.elementAt(0);
            for (int i = 1; i  < keys.size(); i++) {
                Key cur = (Key)keys.elementAt( i ); 
                if (cur.getValue() > highest.getValue()) {
                    highest = (Key)keys.elementAt(i);
                }
            }
            return highest;
        } else {
            return highest;
        }
    }

    /**
     * Mirrors getHighest for the smallest value, again keeping the first of tied keys.
     */
    public synchronized Key getLowest() {
        Key lowest = null;
        if (keys.size() > 0) {
            lowest = (Key)keys.elementAt(0);
            for (int i = 1; i  < keys.size(); i++) {
                Key cur = (Key)keys.elementAt( i ); 
                if (cur.getValue() < lowest.getValue()) {
                    lowest = (Key)keys.elementAt(i);
                }
            }
            return lowest;
        } else {
            return lowest;
        }
    }

    /**
     * Returns the vector's own iterator; the lock covers only obtaining it, not the iteration.
     */
    public synchronized Iterator getIterator() {
        return keys.iterator();
    }

    public synchronized void readExternal(SerializationInput in)  throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        // Newer versions are rejected before the keys are cleared, so the current contents survive
        // that failure. Versions below 1 clear the set and read nothing.
        if (version > KeySet.version) {
            throw new UnsupportedVersion(version);
        }
        keys.removeAllElements();
        switch (version) {
            case 1:
                int size = in.readInt("keysSize");
                for (int i=0;i<size;i++) {
                    Key key = Key.readFrom(in);
                    // Inserting through the sorter restores arg order even if the stream holds the
                    // keys unsorted.
                    keys.insert(sorter,key);
                }
                break;
        }

    }

    public synchronized void writeExternal(SerializationOutput out ) throws IOException {
        out.writeIntVersion(version);
        // The count comes before the keys so readExternal knows how many Key.readFrom calls to
        // make.
        out.writeInt(keys.size(),"keysSize");
        for (int i= 0;i<keys.size();i++) {
            Key key = (Key)keys.elementAt(i);
            key.writeOn(out);
        }
    }

    public static KeySet readFrom(SerializationInput in) throws IOException, ClassNotFoundException {

        KeySet keySet = null;

        in.startClass();
        String className = in.readClassName();
        try {
            keySet = (KeySet)Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        keySet.readExternal(in);
        in.endClass();

        return keySet;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
}
