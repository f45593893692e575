package com.ellelia.simulator.api.output;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;

import java.util.Collection;

public class SimRunnableOutputContainerUtil {
   
    /**
     * Returns null when the path is null or nothing matches. The container itself is checked
     * first, then its children in nested order, and the first match wins.
     */
    public static SimRunnableOutput getOutputByPath(SimRunnableOutputContainer
        container, Path path) {
        SimRunnableOutput pathOutput = null;
        if (path != null) {

            //The container may be the output that we are looking for.  
            //If this is the case, use it.
            if (container instanceof SimRunnableOutput && container 
                instanceof PathProvider && ((PathProvider)
                container).getPath() != null && ((PathProvider)container).getPath().equals(path)) 
                {
                pathOutput = (SimRunnableOutput)container;
            } else {

                //We haven't yet found output.  Do a depth first search to
                //look for it.
                
                Collection<SimRunnableOutput> children = container.getOutputs(
                    SimRunnableOutputContainer.ORDER_NESTED);
                // Child containers are searched only through their own getOutput. A non-null
                // result from one stops the search, and a null result moves on to the next child.
                for (SimRunnableOutput output : children) 
                {
                    if (output instanceof SimRunnableOutputContainer) 
                    {
                        // Go down a level in the output tree
                        pathOutput = ((SimRunnableOutputContainer)output).
                            getOutput(path);
                        
                        // If the sub-container finds our path, break out of the search loop
                        if (pathOutput != null)
                        {
                            break;
                        }
                    
                    } else if (output instanceof PathProvider) 
                    {
                        // Check the path of the current output to see if it matches
                        Path nestedPath = ((PathProvider)output).getPath();
                        
                        // Leaf outputs with no path never match.
                        if (nestedPath != null && path.equals(nestedPath) ) 
                        {
                            // If we found our output path, save it and 
                            // break out of the search loop
                            pathOutput = output;
                            break;
                        }
                    }
                }
            }
        }
        return pathOutput;
    }

}
