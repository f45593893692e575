/*
 * Keeps six separate lists of requirement properties, each built from an id and a url, and writes
 * them to or reads them from the serialization streams. Callers fill the lists through the add
 * methods or directly through the getters, which return the stored lists themselves, so changes
 * made through a getter alter this config. writeOn and readFrom are used as a pair: writeOn
 * records the concrete class name and then a versioned body, and readFrom creates an instance of
 * that class and fills it from the same body layout.
 */
package com.ellelia.simulator;

import com.ellelia.grs.RequirementProperty;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class RequirementsTrackingConfig {

    private static final int VERSION = 1;

    /**
     * The six lists are always written and read in the fixed order assets, bugs, frs, prs, reqs,
     * tasks, so a new list must be added at the same position in both writeExternal and
     * readExternal.
     */
    private List<RequirementProperty> assets = new Vector<RequirementProperty>();
    private List<RequirementProperty> bugs = new Vector<RequirementProperty>();
    private List<RequirementProperty> frs = new Vector<RequirementProperty>();
    private List<RequirementProperty> prs = new Vector<RequirementProperty>();
    private List<RequirementProperty> reqs = new Vector<RequirementProperty>();
    private List<RequirementProperty> tasks = new Vector<RequirementProperty>();

    public List<RequirementProperty> getAssets() {
        return this.assets;
    }

    public List<RequirementProperty> getBugs() {
        return this.bugs;
    }

    public List<RequirementProperty> getFrs() {
        return this.frs;
    }

    public List<RequirementProperty> getPrs() {
        return this.prs;
    }

    public List<RequirementProperty> getReqs() {
        return this.reqs;
    }

    public List<RequirementProperty> getTasks() {
        return this.tasks;
    }

    public void clearAll() {
        this.assets.clear();
        this.bugs.clear();
        this.frs.clear();
        this.prs.clear();
        this.reqs.clear();
        this.tasks.clear();
    }

    public void addAsset(String id, String url) {
        this.assets.add(new RequirementProperty(id, url));
    }

    public void addBug(String id, String url) {
        this.bugs.add(new RequirementProperty(id, url));
    }

    public void addFr(String id, String url) {
        this.frs.add(new RequirementProperty(id, url));
    }

    public void addPr(String id, String url) {
        this.prs.add(new RequirementProperty(id, url));
    }

    public void addReq(String id, String url) {
        this.reqs.add(new RequirementProperty(id, url));
    }

    public void addTask(String id, String url) {
        this.tasks.add(new RequirementProperty(id, url));
    }

    /**
     * The stream must come from writeOn. The class name read here must name this class or a
     * subclass with an accessible no-argument constructor. Otherwise loading, the asSubclass check
     * or newInstance fails, and the cause is rethrown as an IOException that carries only its
     * message.
     */
    public static RequirementsTrackingConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        RequirementsTrackingConfig config = null;
        in.startClass();
        String className = in.readClassName();
        try {
            // only instantiate classes of this type named by the input
            config = Class.forName(className, false, RequirementsTrackingConfig.class.getClassLoader())
                .asSubclass(RequirementsTrackingConfig.class).newInstance();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // readExternal appends to the instance's lists, which start empty on a new object, so
        // afterwards they hold exactly what was written.
        config.readExternal(in);
        in.endClass();
        return config;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Each section is a size written under its own field name, followed by that many properties;
     * an empty list writes only the size 0.
     */
    private void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        out.writeInt(this.assets.size(), "assetsSize", 0);
        for (RequirementProperty prop : this.assets) {
            prop.writeOn(out);
        }
        out.writeInt(this.bugs.size(), "bugsSize", 0);
        for (RequirementProperty prop : this.bugs) {
            prop.writeOn(out);
        }
        out.writeInt(this.frs.size(), "frsSize", 0);
        for (RequirementProperty prop : this.frs) {
            prop.writeOn(out);
        }
        out.writeInt(this.prs.size(), "prsSize", 0);
        for (RequirementProperty prop : this.prs) {
            prop.writeOn(out);
        }
        out.writeInt(this.reqs.size(), "reqsSize", 0);
        for (RequirementProperty prop : this.reqs) {
            prop.writeOn(out);
        }
        out.writeInt(this.tasks.size(), "tasksSize", 0);
        for (RequirementProperty prop : this.tasks) {
            prop.writeOn(out);
        }
    }

    /**
     * Only version 1 is understood, and any other value, older or newer, throws UnsupportedVersion
     * before anything else is read. Each loop consumes exactly the number of properties given by
     * the size just read, so the sections must be read in the order they were written.
     */
    private void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            int size = in.readInt("assetsSize", 0);
            for (int i = 0; i < size; i++) {
                this.assets.add(RequirementProperty.readFrom(in));
            }
            size = in.readInt("bugsSize", 0);
            for (int i = 0; i < size; i++) {
                this.bugs.add(RequirementProperty.readFrom(in));
            }
            size = in.readInt("frsSize", 0);
            for (int i = 0; i < size; i++) {
                this.frs.add(RequirementProperty.readFrom(in));
            }
            size = in.readInt("prsSize", 0);
            for (int i = 0; i < size; i++) {
                this.prs.add(RequirementProperty.readFrom(in));
            }
            size = in.readInt("reqsSize", 0);
            for (int i = 0; i < size; i++) {
                this.reqs.add(RequirementProperty.readFrom(in));
            }
            size = in.readInt("tasksSize", 0);
            for (int i = 0; i < size; i++) {
                this.tasks.add(RequirementProperty.readFrom(in));
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }
}
