/*
 * Wraps a Scenario so it can be placed on the clipboard under a single custom data flavor, and
 * serializes it through the Scenario's own readFrom/writeOn methods.
 */
package com.ellelia.simulator;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

public class ScenarioClipboardItem extends ClipboardItem {

    /**
     * Constructor for a null Scenario
     */
    public ScenarioClipboardItem() {
        // The empty form exists so an item can be created first and then filled by readExternal.
        this(null);
    }

    /**
     * Constructor for a Scenario
     * 
     * @param scenario The Scenario to be placed on the clipboard
     */
    public ScenarioClipboardItem(Scenario scenario) {
        // The flavors are built in the constructor, so every item advertises its flavor even when
        // its contents are null.
        contents = scenario;
        fillFlavors();
    }

    @Override
    protected void fillFlavors() {
        String NL_DATA_FLAVOR = "ParaSoft LoadTest Test Suite Scenario";

        flavors = new DataFlavor[] {
            new DataFlavor(ScenarioClipboardItem.class, NL_DATA_FLAVOR)
        };
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        // Replaces the current contents with a freshly read Scenario, passing null as readFrom's
        // second argument.
        contents = Scenario.readFrom(in, null);
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        ((Scenario) contents).writeOn(out);
    }

}
