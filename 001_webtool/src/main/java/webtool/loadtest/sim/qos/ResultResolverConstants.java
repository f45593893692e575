/*
 * Localized labels for result types, plus integer indices into RESULT_TYPES.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.simulator.view.ResourceBundleManager;

public interface ResultResolverConstants {

    public static final String AVG_S = ResourceBundleManager.getString("avg2");
    public static final String MIN_S = ResourceBundleManager.getString("min2");
    public static final String MAX_S = ResourceBundleManager.getString("max2");
    public static final String STD = ResourceBundleManager.getString("std");
    /**
     * AVG, MIN and MAX index RESULT_TYPES, whose entries use the same bundle keys as the resolver
     * labels, so RESULT_TYPES[MIN] equals MinResultResolver's result type.
     */
    public static final int AVG = 0;
    public static final int MIN = 1;
    public static final int MAX = 2;
    public static final String RESULT_TYPES[] = { ResourceBundleManager.getString("avg"),
            ResourceBundleManager.getString("min"), ResourceBundleManager.getString("max") };

}
