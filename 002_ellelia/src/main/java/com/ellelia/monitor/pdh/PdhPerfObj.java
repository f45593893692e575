/*
 * Holds one performance object's name together with its counter and instance names, each kept in a
 * SortedVector ordered by StringSorter. An instance name that is already stored is renamed with a
 * "#n" suffix before it is added.
 */
package com.ellelia.monitor.pdh;

import com.ellelia.simulator.util.SortedVector;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringSorter;
import com.ellelia.util.StringUtil;

import java.util.Vector;

public class PdhPerfObj implements NamedObject{
    private static final String NL_INSTANCE_SEPARATOR = "#";
    protected String name;
    protected SortedVector<String> counterNames = new SortedVector<String>(new StringSorter());
    protected SortedVector<String> instanceNames = new SortedVector<String>(new StringSorter());

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public void addCounterName(String cntrName){
        counterNames.add(cntrName);
    }

    public void addInstanceName(String instName){
      if(instanceNames.contains(instName))
        instName = getUniqueInstanceName(instName);
      instanceNames.add(instName);
    }

    /**
     * Returns the live sorted vector itself, so a caller's changes alter this object's list.
     */
    public Vector<String> getCounterNames(){
        return counterNames;
    }

    public Vector<String> getInstanceNames(){
        return instanceNames;
    }

    /**
     * Picks the first free name of the form base#n, counting from 1. With "svc" stored, the
     * candidate "svc" has no separator after index 0, so "svc#1" is tried first. With "svc" and
     * "svc#1" stored, the candidate "svc#1" is cut at its last "#" to "svc", which is stored, so
     * numbering restarts from that base and gives "svc#2". If the part before the "#" isn't
     * stored, the whole candidate becomes the base, so "x#5" turns into "x#5#1".
     */
    private String getUniqueInstanceName(String instanceCandidate){
      String instanceName = instanceCandidate;
      int lastIndexOfSeparator = StringUtil.lastIndexOf(instanceCandidate,
          NL_INSTANCE_SEPARATOR, 0, true);
      if(lastIndexOfSeparator > 0){
        instanceName = instanceCandidate.substring(0, lastIndexOfSeparator);
        if(!instanceNames.contains(instanceName))
          instanceName = instanceCandidate;
      }
      int i = 1;
      while(instanceNames.contains(instanceCandidate)){
        instanceCandidate = instanceName + NL_INSTANCE_SEPARATOR + Integer.toString(i);
        i++;
      }
      return instanceCandidate;
    }

    public void print(){
        int i=0;
        System.out.println(name);
        System.out.println("    Counters:");
        for(i=0; i<counterNames.size(); i++){
            System.out.println("        "+counterNames.elementAt(i));
        }
        System.out.println("    Instances:");
        for(i=0; i<instanceNames.size(); i++){
            System.out.println("        "+instanceNames.elementAt(i));
        }
    }

}
