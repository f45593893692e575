package com.ellelia.simulator.graph;

import com.ellelia.simulator.logger.Log;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/*
 * Linear Interpolation of data graph
 *
 * - To obtain intermediate values of graph between given 'Key' nodes, it interpolates
 * linearly between the neighbouring nodes. Outside the node interval the value of the
 * nearest node is used.
 * 
 */

public class LinearInterpolator extends Interpolator {

	/**
	 * Written first by writeExternal and checked by readExternal; raise it only together with a
	 * matching new case in readExternal.
	 */
	private static final int version = 1;
	
	private static final String NL_ERR_NO_VALUE =  "Value not found";
	
	public LinearInterpolator() {
		super();
		// Starts with an empty KeySet, so getValue returns 0 until keys are added.
		this.set = new KeySet();
	}
	
	public LinearInterpolator(KeySet set) {
		// Keeps the caller's KeySet reference, so later changes to that set show up here.
		this.set = set;
	}
	public LinearInterpolator(String id, KeySet set) {
	
		this.id = id;
		this.set = set;
	}
	/**
		 * Get the largest Y-value on any of the contained lines
		 * 
		 * @return the largest Y-value on any of the contained lines
		 */
	public float getMaxY() {
		float max = 0;
		
		// If the set yields no key the result stays 0 and an error is logged instead of throwing.
		Key key = set.getHighest();
		if(key != null) {
			max = key.getValue();
		}
		else { 
			Log.general().error(NL_ERR_NO_VALUE);
		}
			
		return max;
	}
	/**
		 * Get the smallest Y-value on any of the contained line
		 * 
		 * @return the smallest Y-value on any of the contained line
		 */
	public float getMinY() {
		float min = 0;
		
		Key key = set.getLowest();
		if(key != null) {
			min = key.getValue();
		}
		else { 
			// Same fallback as getMaxY: 0 is returned with a logged error.
			Log.general().error(NL_ERR_NO_VALUE);
		}
	
		return min;	
	}
	/**
		 * Get a list of keys representing local maximums.
		 * @return A Vector of the keys representing local maximums
		 */
	public Vector /*of Key*/ getLocalMaxY() {
	//may possible be start and end
		Vector result = new Vector();	
		Vector keys = set.keys;
// TODO what to do if several keys have the same values
		for(int i = 0; i < keys.size(); i++) {
			Key key = (Key) keys.get(i);
			Key left = null;
			Key right = null;
			if(i > 0)left = (Key)keys.get(i - 1);
			if(i + 1 < keys.size())right = (Key)keys.get(i + 1);
			
			// A missing neighbour is replaced by the key itself, so the first and last keys are
			// compared on one side only; a one-key set reports that key.
			float llArg = left == null ?  key.getArg() : left.getArg();
			float llValue = getValue(llArg);
			float rrArg = right == null ? key.getArg() : right.getArg();
			float rrValue = getValue(rrArg);
			
			// Using <= reports every key of a flat top, e.g. keys (8,20) and (12,20) both count.
			if(llValue <= key.getValue() && rrValue <= key.getValue()) {
				
				result.add(key);
			}
			
		}
	
		return result;
	}
	/**
		 * Get the interpolated value
		 *
		 * @param arg x-coordinate
		 * @return y-coordinate
		 */
	public synchronized float getValue(float arg) {
		Key left = set.getLeftKey(arg);
		Key right = set.getRightKey(arg);
		float tgAlfa=0;
		// An empty set gives 0, outside the key range the nearest key's value is used, and an
		// exact hit on a key returns its value.
		if(left == null && right == null) return 0;
		else if(left == null) return right.getValue();
		else if(right == null) return  left.getValue();
		else if  (left.equals(right)) return left.getValue();
		else tgAlfa = (right.getValue() - left.getValue() )/(right.getArg() - left.getArg());
		float result =  left.getValue()  + (arg - left.getArg())*tgAlfa;
		return result;
	}
	
	/**
		 * Get the area under the graph up to the given x-coordinate
		 *
		 * @param rightmostArg right limit x-coordinate
		 * @return the area
		 */
	public synchronized float getArea(float rightmostArg) {
		float area = 0;
		
		Iterator keys = set.getIterator();
            Key right = null;
		Key left = null;
            
		// The area starts at the first key's argument; nothing left of it is counted. Empty or
		// one-key sets give 0.
		if(keys.hasNext()) {
			right = (Key)keys.next();
		}
		while(keys.hasNext()) {
			left = right;
			right = (Key)keys.next();

			// The first key past the limit closes the sum with a partial trapezoid ending at the
			// interpolated value; a limit beyond the last key stops at the last key.
			if(right.getArg() > rightmostArg) {
				// area of last, incomplete trapezoid
                  		if(rightmostArg > left.getArg()) area += area(left, new Key(rightmostArg, getValue(rightmostArg)));
				break;
			}
			else {
				area += area(left, right);
			}

		}

		return area;
		
	}
	/**
		 *	Return area under the line determined by two points
		 */
	protected float area(Key one, Key two) {
		if(one != null && two != null) {
                // Trapezoid split into a rectangle of the lower value and a triangle of the
                // difference. Example (0,1),(10,11): 1*10 + 10*10/2 = 60.
                float upper = Math.abs(one.value - two.value);
			float lower = Math.max(one.value, two.value) - upper;
			float base = Math.abs(one.getArg() - two.getArg());
			return lower*base + upper*base/2;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
		 * @see com.ellelia.util.Externalizable#readExternal(SerializationInput)
	 */
	public synchronized void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
			case 1:
				{
					// The version is read before the superclass data, matching the write order in
					// writeExternal.
					super.readExternal(in);
					break;
				}
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
		 * @see com.ellelia.util.Externalizable#writeExternal(SerializationOutput)
	 */
	public synchronized void writeExternal(SerializationOutput out)
		throws IOException {
		out.writeIntVersion(version);
		super.writeExternal(out);
	}

	/**
	 * Method which sums two simulation data - two linear interpolator objects.
	 * @param i1 interpolator 1
	 * @param i2 interpolator 2
	 * @return new interpolator object
	 */
	public static synchronized LinearInterpolator merge(Interpolator i1, Interpolator i2) {
		if(i1 == null || i2 == null) {
			throw new IllegalArgumentException();
		}
		LinearInterpolator iMerged = null;

		try {
			
			// The result starts as a copy of i1; the cast throws ClassCastException unless the
			// copy is a LinearInterpolator.
			iMerged = (LinearInterpolator) CopyUtil.copy(i1);

			KeySet k2 = i2.getKeySet();
			
			Key fromKey = null;
			Key toKey = k2.getLeftmostKey();
			
			// Walks i2's keys in ascending order; each step adds i2's values to i1's keys between
			// the previous and current i2 key, then merges that i2 key.
			while(toKey != null) {
				
				mergeInterval(i1, i2, iMerged, fromKey, toKey);

				fromKey = toKey;
				toKey = k2.getRightKeyExclusive(fromKey.getArg());
			}

			// merges the keys of i1 lying right of the last key of i2
			mergeInterval(i1, i2, iMerged, fromKey, toKey);

		}
		catch (CopyFailedException e) {
			// On copy failure only the trace is printed and null is returned.
			e.printStackTrace();
		}
	   
		return iMerged;
	}

	/**
	 * Auxiliary function for merge method, which merges intervals from keySets
	 * of two interpolators.
	 */
	protected static void mergeInterval(Interpolator i1, Interpolator i2, Interpolator iMerged, Key fromKey, Key toKey) {

		Key origLeftKey;
		Key origRightKey;
		Key mergedLeftKey;
		Key mergedRightKey;

		// Before the first i2 key: i1 keys strictly left of it, visited from right to left.
		if(fromKey == null && toKey != null) {

			origLeftKey = i1.getKeySet().getLeftKeyExclusive(toKey.getArg());

			while(origLeftKey != null) {
				mergedLeftKey = new Key(origLeftKey.getArg(), 0.0f);
				mergedLeftKey.setValue(origLeftKey.getValue() + i2.getValue(origLeftKey.getArg()));
				origLeftKey = i1.getKeySet().getLeftKeyExclusive(origLeftKey.getArg());

				iMerged.getKeySet().addKey(mergedLeftKey);
			}

			setSameArgKey(toKey, i1, iMerged);
		}
		else if(toKey == null && fromKey != null) {

			// After the last i2 key; if i2 had no keys both arguments are null and the result is
			// just the copy of i1.
			origRightKey = i1.getKeySet().getRightKeyExclusive(fromKey.getArg());
			
			while(origRightKey != null) {
				
				mergedRightKey = new Key(origRightKey.getArg(), 0.0f);
				mergedRightKey.setValue(origRightKey.getValue() + i2.getValue(origRightKey.getArg()));
				origRightKey = i1.getKeySet().getRightKeyExclusive(origRightKey.getArg());
				
				iMerged.getKeySet().addKey(mergedRightKey);

			}
			
		}
		else if(fromKey != null && toKey != null){

			origRightKey = i1.getKeySet().getRightKeyExclusive(fromKey.getArg());

			// Only i1 keys strictly between the two i2 keys; a key at toKey's argument is handled
			// by setSameArgKey.
			while((origRightKey != null) && (origRightKey.getArg() < toKey.getArg())) {
				mergedRightKey = new Key(origRightKey.getArg(), 0.0f);
				mergedRightKey.setValue(origRightKey.getValue() + i2.getValue(origRightKey.getArg()));
				origRightKey = i1.getKeySet().getRightKeyExclusive(origRightKey.getArg());

				iMerged.getKeySet().addKey(mergedRightKey);
			}

			setSameArgKey(toKey, i1, iMerged);
		}
	}
	
	/**
	 * Function which sums two nodes and puts it into an interpolator
	 * object containing merged values.
	 */
	protected static void setSameArgKey(Key theKey, Interpolator i1, Interpolator iMerged) {

		// An existing key holds i1's value from the copy, so only i2's value is added; otherwise
		// i1 is interpolated at that argument.
		Key sameArgKey = iMerged.getKeySet().getKey(theKey.getArg());
		Key newKey = null;

		if(sameArgKey == null) {
			newKey = new Key(theKey.getArg(), theKey.getValue() + i1.getValue(theKey.getArg()));
			iMerged.getKeySet().addKey(newKey);
		}
		else {
			sameArgKey.setValue(sameArgKey.getValue() + theKey.getValue());
		}

	}

}
