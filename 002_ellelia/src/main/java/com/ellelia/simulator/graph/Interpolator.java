/*
 * Holds a curve defined by a KeySet of keys, plus a string identifier; subclasses supply point
 * values, area and extrema. Static helpers act on a Vector of interpolators: they find the highest
 * stacked sum at any curve's local maximum, rescale every curve vertically so that sum meets a
 * target, or stretch each curve so its rightmost key lands on a target argument. Serialization
 * writes a version, the id, then the key set, and readFrom rebuilds the concrete subclass from its
 * stored class name before reading those fields back.
 */
package com.ellelia.simulator.graph;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public abstract class Interpolator implements ParasoftExternalizable {
    private static final int version = 1;
    protected String id = "";
    protected KeySet set;

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public abstract float getValue(float arg);

    public abstract float getArea(float arg);

    public abstract float getMaxY();

    public abstract float getMinY();

    public abstract Vector getLocalMaxY();

    public KeySet getKeySet() {
        return set;
    }

    /**
     * If the combined maximum is zero, every key set is reset and the maximum recomputed; if it is
     * still zero nothing is scaled and false is returned. Otherwise each curve is scaled by maxY /
     * combined, e.g. combined 50 and maxY 100 give 2.0, and true is returned only when the list is
     * non-empty.
     */
    public static boolean setCombinedMaximum(Vector interpolators, int maxY) {
        boolean changed = false;
        int combined_maxY = getCombinedMaximum(interpolators);

        if (combined_maxY == 0) {
            for (int i = 0; i < interpolators.size(); i++) {
                Interpolator interpol_i = (Interpolator) interpolators.get(i);
                interpol_i.getKeySet().reset();
            }
            combined_maxY = getCombinedMaximum(interpolators);
        }
        if (combined_maxY != 0) {
            float scale = maxY / (float) combined_maxY;

            for (int i = 0; i < interpolators.size(); i++) {
                Interpolator interpol_i = (Interpolator) interpolators.get(i);
                interpol_i.scaleY(scale);
            }
            if (interpolators.size() > 0) {
                changed = true;
            }
            return changed;
        }
        return changed;
    }

    /**
     * Each key set's arguments are multiplied by maxX over its rightmost argument, e.g. rightmost
     * 4 and maxX 10 give 2.5; a curve with no rightmost key is logged and left unchanged.
     */
    public static boolean setMaxX(Vector interpolators, int maxX) {
        boolean changed = false;

        for (int i = 0; i < interpolators.size(); i++) {
            Interpolator interpol_i = (Interpolator) interpolators.get(i);
            KeySet set = interpol_i.getKeySet();
            Key key = set.getRightmostKey();

            if (key != null) {
                float old_maxX = key.getArg();
                interpol_i.getKeySet().scaleArg(maxX / old_maxX);
                changed = true;
            } else {
                AppLogger.firewall("Unexpected null value");
            }
        }

        return changed;
    }


    /**
     * For every local maximum key, the other curves' values at that key's argument are added to
     * its value, and the largest sum is kept. For example, a peak of 5 at argument 2 plus another
     * curve's 3 there gives 8. The result starts at 0, so all-negative sums yield 0, and the float
     * is truncated to int.
     */
    public static int getCombinedMaximum(Vector interpolators) {
        float result = 0;

        for (int i = 0; i < interpolators.size(); i++) {
            Interpolator interpolator_i = (Interpolator) interpolators.get(i);

            Iterator itr = interpolator_i.getLocalMaxY().iterator();

            while (itr.hasNext()) {
                Key localMaximum = (Key) itr.next();
                float sum = localMaximum.getValue();
                if (interpolators.size() == 1) {
                    if (result < sum) {
                        result = sum;
                    }
                }
                for (int j = 0; j < interpolators.size(); j++) {
                    if (i != j) {
                        Interpolator interporator_j = (Interpolator) interpolators.get(j);
                        float j_value = interporator_j.getValue(localMaximum.getArg());
                        sum += j_value;
                    }
                }
                if (result < sum) {
                    result = sum;
                }
            }
        }
        return (int) result;
    }

    /**
     * Fields are read in the same order writeExternal writes them; any version other than 1 throws
     * UnsupportedVersion.
     */
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            id = in.readUTF("id");
            set = KeySet.readFrom(in);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
        out.writeUTF(id, "id");
        set.writeOn(out);
    }

    /**
     * The stored class must have a public no-argument constructor; any reflection failure is
     * rethrown as an IOException carrying only its message.
     */
    public static Interpolator readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        Interpolator interpol = null;
        in.startClass();
        String className = in.readClassName();
        try {
            interpol = (Interpolator) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        interpol.readExternal(in);
        in.endClass();
        return interpol;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public String toString() {
        return id;
    }

    public void scaleY(float scale) {
        set.scaleValue(scale);
    }

}
