package com.ellelia.loadtest.component.example.composite;

import com.ellelia.simulator.api.SubProfileRunnable;

/**
 * A sub profile runnable of a {@link CompositeRunnable} that wraps a test run
 * by another tool.
 */
public interface ExternalTestWrapper extends SubProfileRunnable {
}
