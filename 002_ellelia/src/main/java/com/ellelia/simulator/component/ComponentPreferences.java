/*
 * Keeps an ordered list of component dependency sources that is saved through the custom
 * serialization framework, plus a transient list of component deployments that is rebuilt on
 * request and sorted by priority. Sources are written as a version, a count, then each source in
 * list order, and reading clears the list and rebuilds it in that order. Deployments are never
 * written out: loadDeployments fills them from a deployment processor built over this object, so
 * getDeployments stays empty until it runs.
 */
package com.ellelia.simulator.component;

import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentDeploymentProcessor;
import com.ellelia.simulator.component.archive.ComponentPriority;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class ComponentPreferences implements ParasoftExternalizable, RelocatableBranch {
    
    /**
     * Written first by writeExternal; readExternal accepts only this value and throws
     * UnsupportedVersion for any other.
     */
    private static final int VERSION = 1;
    protected Vector<ComponentDependencySource> compDependencySources = new Vector<ComponentDependencySource> (); // Ordered list.
    private Branch parent;

    /** Sorted list of ComponentDeploymentOutput objects. */
    protected final transient SortableVector<ComponentDeploymentOutput> deployments = new SortableVector<ComponentDeploymentOutput>();

    /** Default constructor required for externalization. */
    ComponentPreferences() {
    }
    
    /**
     * Constructor
     * @param parent This object's parent branch
     */
    public ComponentPreferences(Branch parent) {
        this.parent = parent;
    }

    /**
     * Loads the component deployments into {@link #deployments} and sorts them by {@link ComponentPriority},
     * highest priority first.
     * @param refreshOnly - passed on to the deployment processor.
     * @param displayProgress - whether progress should be displayed.
     */
    public void loadDeployments(boolean refreshOnly, boolean displayProgress) {
        // The processor gets this object in both constructor arguments; the clear below makes its
        // result replace the old list rather than extend it.
        ComponentDeploymentProcessor deploymentProcessor = new ComponentDeploymentProcessor(this, this);
        deployments.clear();
        deployments.addAll(deploymentProcessor.getComponentDeployments(refreshOnly, displayProgress));
        
        Sorter<ComponentDeploymentOutput> prioritySorter = new Sorter<ComponentDeploymentOutput>() {
            @Override
            public int compare(ComponentDeploymentOutput a, ComponentDeploymentOutput b) {
                // Zero is the fallback: if a descriptor or priority lookup throws, the pair counts
                // as equal and a warning is logged, so one bad deployment does not abort the sort.
                int compare = 0;
                try {
                    ComponentPriority pa = a.getDeployment().getDescriptor().getComponentPriority();
                    ComponentPriority pb = b.getDeployment().getDescriptor().getComponentPriority();
                    // The arguments are swapped (pb against pa) so the order is reversed, giving
                    // the highest-priority-first order the method comment describes.
                    compare = pb.compare(pa);
                } catch (Throwable t) {
                    final String NL_WARN = "Failed to sort by component priorities.";
                    Log.general().warn(NL_WARN);
                }
                return compare;
            }
        };
        deployments.sort(prioritySorter);
    }
    
    public boolean addDependencySource(ComponentDependencySource cd) {
        boolean added = false;
        // Membership uses equals, so adding an equal source a second time returns false and leaves
        // the list unchanged.
        if (!compDependencySources.contains(cd)) {
            compDependencySources.add(cd);
            added = true;
        }
        return added;
    }
    
    public boolean removeDependency(ComponentDependencySource cd) {
        boolean removed = false;
        // Returns false when no equal source is present; otherwise remove drops the first equal
        // entry.
        if (compDependencySources.contains(cd)) {
            compDependencySources.remove(cd);
            removed = true;
        }
        return removed;
    }
    
    public Vector<ComponentDependencySource> getDependencySources() {
        // Returns the live list, not a copy, so callers who change it bypass the duplicate check
        // in addDependencySource.
        return compDependencySources;
    }

    /**
     * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
     */
    @Override
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        // store contents
        int size = compDependencySources.size();
        // The count goes before the entries so readExternal knows how many sources to read back.
        out.writeInt(size, "compDependencySourcesSize");
        for (int i = 0; i < size; i++) {
            ComponentDependencySource cd = (ComponentDependencySource) compDependencySources.elementAt(i);
            cd.writeOn(out);
        }
    }

    /**
     * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
     */
    @Override
    @SuppressWarnings("unused")
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // read version
        int version = in.readIntVersion();
        
        switch (version) {
        case VERSION:
            // remove all elements in the Vector
            compDependencySources.removeAllElements();
            // read the contents
            int size = in.readInt("compDependencySourcesSize");
            for (int i = 0; i < size; i++) {
                ComponentDependencySource cd = ComponentDependencySource.readFrom(in);    
                compDependencySources.add(cd);
            }
            
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Reads a ComponentPreferences object from the serialization stream.
     * @param in              the serialization stream
     * @param parent          the parent branch of this object
     * @return ComponentPreferences
     * @throws IOException if an I/O error occurs
     * @throws ClassNotFoundException if the object could not be created
     */
    @SuppressWarnings("unused")
    public static ComponentPreferences readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
        ComponentPreferences prefs = null;
        in.startClass();
        String className = in.readClassName();
        try {
            // Creates the class named in the stream, possibly a subclass, through its no-argument
            // constructor; any reflection or cast failure is rethrown as an IOException carrying
            // only the message.
            prefs = (ComponentPreferences) (Class.forName(className)).newInstance();
            prefs.setParentBranch(parent);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // Contents are read after the parent is set, between the start and end markers that
        // writeOn writes.
        prefs.readExternal(in);

        in.endClass();
        return prefs;
    }

    /**
     * Writes this object to the serialization stream.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        // Writes the start marker and class name that readFrom reads before the versioned
        // contents.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    @Override
    public void setParentBranch(Branch parent) {
        this.parent = parent;
    }

    @Override
    public Branch getParentBranch() {
        return parent;
    }
    
    public Vector<ComponentDeploymentOutput> getDeployments() {
    	// Returns the live list, empty until loadDeployments has run.
    	return this.deployments;
    }
}
