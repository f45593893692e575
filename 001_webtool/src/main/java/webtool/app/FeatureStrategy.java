package webtool.app;

import com.ellelia.tool.FeatureNameStrategy;

/**
 * FeatureStrategy manages what feature naming conventions will
 * be in use by WebTool.  It provides a global function to return
 * a reference to the preferred feature naming strategy and 
 * another global function to get a feature correlation strategy.
 * 
 * The mechanism for determining what strategy to use
 * is to check the system property "virtualize.naming.strategy"
 * for the value "true".  If it is set then the VirtualizeFeatureNameStrategy
 * is used.  Otherwise the DefaultFeatureNameStrategy is used.
 */
public class FeatureStrategy {
   
   //---STATIC VARIABLES---
   
   /* keep track of the feature name strategy to use */
   private static FeatureNameStrategy featureNameStrategy = null;
   
   
   //---STATIC FUNCTIONS---
   
   /**
    * Return the currently selected FeatureNameStrategy.
    * 
    * If no strategy is currently set, determine which strategy
    * to use based on a boolean system property determining
    * if VirtualizeFeatureNameStrategy should be used.
    * 
    * @return the set or discovered FeatureNameStrategy to use.
    */
   public static FeatureNameStrategy getFeatureNameStrategy(){
      // The property is read only on the first call. Later changes to it have no effect once a
      // strategy is cached.
      if (featureNameStrategy == null) {
         //get system property for determining whether or not
         //to use Virtualize feature naming conventions
   
         String virtStratProperty = "virtualize.naming.strategy"; //$NON-NLS-1$
   
         // True only when the property is set and equals "true", ignoring case.
         boolean useVirtStrat = Boolean.getBoolean(virtStratProperty);
   
         if (useVirtStrat)
            featureNameStrategy = VirtualizeFeatureNameStrategy.getInstance();
         else
            featureNameStrategy = DefaultFeatureNameStrategy.getInstance();
      }
   
      return featureNameStrategy;
   }
   
   
   /**
    * Return an instance of a DataSourceCorrelationStrategy matching
    * the current FeatureNameStrategy.
    * 
    * @return DataSourceCorrelationStrategy appropriate for use with
    *         what is currently returned from getFeatureNameStrategy()
    */
   public static DataSourceCorrelationStrategy getDataSourceCorrelationStrategy(){
   
      // Builds a new correlation strategy on every call, wrapping whichever name strategy is
      // currently cached.
      return new DefaultDataSourceCorrelationStrategy(getFeatureNameStrategy());
   }
   
   

}
