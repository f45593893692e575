/*
 * Shows instance-initialization progress as one host progress bar whose range runs from 0 to the
 * instance count; each reported instance sets the displayed host text and steps the bar forward.
 */
package com.ellelia.simulator.startup.view;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.startup.InstancesInitTask;
import com.ellelia.starter.view.HostProgressView;

public class RemoteInitTaskProgressView extends StartUpTaskProgressView {
    
    protected InstancesInitTask task;
    protected HostProgressView  hpView;
    
    public RemoteInitTaskProgressView(InstancesInitTask task, int instanceCount) {
        this.task = task;
        this.hpView = new HostProgressView();
        this.hpView.init(0, instanceCount);
        this.add(this.hpView);
    }
    
    /**
     * Call once per instance; the label changes before the bar advances.
     */
    public void progress(InstanceInfo ii) {
        this.hpView.setHost(ii.toString());
        this.hpView.incrementProgress();
    }
}
