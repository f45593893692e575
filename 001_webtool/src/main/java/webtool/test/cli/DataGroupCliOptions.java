/*
 * Maps each test's workspace path to that test's group-to-source map, creating the outer map on
 * the first add. getDataGroupOptions returns null until then, and adding a repeated path replaces
 * its earlier map.
 */
package webtool.test.cli;

import java.util.HashMap;
import java.util.Map;

public class DataGroupCliOptions {

    private Map<String, Map<String, String>> dataGroupOptions;
    
    public void addDataGroup(String testPath, Map<String, String> dataGroup){
        if(dataGroupOptions == null){
            dataGroupOptions = new HashMap<String, Map<String, String>>();
        }
        dataGroupOptions.put(testPath, dataGroup);
    }
    
    public Map<String, Map<String, String>> getDataGroupOptions(){
        return dataGroupOptions;
    }
}
