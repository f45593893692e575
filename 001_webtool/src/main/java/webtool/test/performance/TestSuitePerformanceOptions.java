/*
 * Keeps a test suite's performance profiles and groups, plus a mapping that assigns a profile to
 * each group, looked up by group id or name. Groups are found by linear search on id or name and
 * profiles by name, with the first match winning. The parent branch is pushed down into every
 * profile's signature so scripted delays get their batch context, and readFrom does this after
 * reading. writeExternal stores only groups and profiles, so the group-to-profile map is empty
 * after reading.
 */
package webtool.test.performance;

import com.ellelia.stub.deployment.RootResponderSetPerformanceOptions;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TestSuitePerformanceOptions implements RootResponderSetPerformanceOptions, ParasoftExternalizable, Branch
{
   /**
    * Body version; readExternal accepts 1 through 4.
    */
   private static final int VERSION = 4;
 
   private List<PerformanceProfile> _profiles;
   private List<PerformanceGroup> _groups;
   /**
    * Links a group to its assigned profile; it lives only in memory and is never written to the
    * stream.
    */
   private Map<PerformanceGroup, PerformanceProfile> _profileGroupMap;
   private PerformanceController _performanceController;
   private Branch _branch;
   
   public TestSuitePerformanceOptions()
   {
      this(null);
   }
   
   public TestSuitePerformanceOptions(Branch branch)
   {
      _branch = branch;  
      _profiles = new ArrayList<PerformanceProfile>();
      _groups = new ArrayList<PerformanceGroup>();
      _profileGroupMap = new HashMap<PerformanceGroup, PerformanceProfile>();
      _performanceController = new PerformanceController();
   }
   
   public List<PerformanceProfile> getProfiles()
   {
      return _profiles;
   }
   
   public List<PerformanceGroup> getGroups()
   {
      return _groups;
   }
   
   /**
    * Copies the given elements into the existing list rather than keeping the caller's list.
    */
   public void setGroups(List<PerformanceGroup> groups)
   {
      _groups.clear();
      _groups.addAll(groups);
   }
   
   /**
    * Returns null if no group has that id or the group has no profile assigned.
    */
   public PerformanceProfile getProfileByGroupId(String groupId)
   {
      PerformanceProfile pp = null;
      PerformanceGroup pg = getGroupById(groupId);
      if (pg != null) {
         pp = _profileGroupMap.get(pg);
      }
      return pp;
   }
   
   public String[] getProfileNames() {
      String[] profileNames = new String[_profiles.size()];
      for (int i = 0; i < profileNames.length; i++) {
         profileNames[i] = _profiles.get(i).getName();
      }
      return profileNames;
   }
   
   public String[] getGroupNames() {
      String[] groupNames = new String[_groups.size()];
      for (int i = 0; i < groupNames.length; i++) {
         groupNames[i] = _groups.get(i).getName();
      }
      return groupNames;
   }

   public void clearProfileMap()
   {
      _profileGroupMap.clear();
   }
   
   /**
    * If both are found, the group is mapped to the profile, replacing any earlier one. If the
    * group is found but no profile has that name (including a null name), the group's mapping is
    * removed. If the group is unknown, nothing changes.
    */
   public void mapProfileToGroup(String profileName, String groupName) {
      PerformanceGroup pg = getGroupByName(groupName);
      PerformanceProfile pp = getProfile(profileName);
      if (pg != null && pp != null) {
         _profileGroupMap.put(pg, pp);
      }
      else if (pg != null && pp == null) {
         _profileGroupMap.remove(pg);
      }
   }
   
   /**
    * Matches the group by name while walking the map, so a group with no assigned profile, or no
    * group of that name, yields null.
    */
   public String getGroupProfileName(String perfGroupName) {
      String profileName = null;
      for (Map.Entry<PerformanceGroup, PerformanceProfile> entry : _profileGroupMap.entrySet()) {
         if (entry.getKey().getName().equals(perfGroupName)) {
            profileName = entry.getValue().getName();
            break;
         }
      }
      return profileName;
   }
   
   /**
    * A null id returns null without searching, and groups whose id is null are skipped.
    */
   public PerformanceGroup getGroupById(String groupId) {
      PerformanceGroup pg;
      PerformanceGroup match = null;
      if (groupId != null) {
         for (Iterator<PerformanceGroup> iterator = _groups.iterator(); iterator.hasNext();) {
            pg = iterator.next();
            if (pg.getId() != null && pg.getId().equals(groupId)) {
               match = pg;
               break;
            }
         }
      }
      return match;
   }
   
   public PerformanceGroup getGroupByName(String groupName) {
      PerformanceGroup pg;
      PerformanceGroup match = null;
      if (groupName != null) {
         for (Iterator<PerformanceGroup> iterator = _groups.iterator(); iterator.hasNext();) {
            pg = iterator.next();
            if (pg.getName() != null && pg.getName().equals(groupName)) {
               match = pg;
               break;
            }
         }
      }
      return match;
   }
   
   private PerformanceProfile getProfile(String profileName) {
      PerformanceProfile match = null;
      PerformanceProfile pp;
      if (profileName != null) {
         for (Iterator<PerformanceProfile> iterator = _profiles.iterator(); iterator.hasNext();) {
            pp = iterator.next();
            if (pp.getName() != null && pp.getName().equals(profileName)) {
               match = pp;
               break;
            }
         }
      }
      return match;
   }
   
   public PerformanceController getPerformanceController()
   {
      return _performanceController;
   }

   public void setPerformanceController(PerformanceController performanceController)
   {
      _performanceController = performanceController;
   }

   /**
    * @see com.ellelia.util.Branch#getParentBranch()
    */
   public Branch getParentBranch()
   {
      return _branch;
   }
   

   /**
    * Each profile's signature receives the branch: a test suite branch gives the scripted delays a
    * batch context, and any other branch clears it.
    */
   public void setParentBranch(Branch branch)
   {
      _branch = branch;
      for (PerformanceProfile profile : _profiles) {
         PerformanceSignature sig = profile.getSignature();
         sig.setBranch(branch);
      }
   }

   /**
    * Tries "1", "2", ... and returns the first string not used as a group id; with groups "1" and
    * "3" the result is "2".
    */
   public String getNewUniqueGroupId() {
      int id = 0; 
      boolean unique; 
      String ret;
      do {         
         id++;
         ret = Integer.toString(id);
         unique = getGroupById(ret) == null;
      }
      while (!unique);
      return ret;
   }
   
   public static TestSuitePerformanceOptions readFrom(SerializationInput in, Branch branch)
   throws IOException, ClassNotFoundException
   {
      in.startClass();
      int tver = in.readIntVersion();
      if (tver != 1) {
         throw new UnsupportedVersion(tver);
      }
      String name = in.readClassName();
      Class theClass;
      TestSuitePerformanceOptions options;

      try {
         theClass = Class.forName(name);
         options = (TestSuitePerformanceOptions)theClass.newInstance();
      }
      catch (InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }

      options.readExternal(in);
      // Must follow readExternal, because the profiles just read have not yet received the branch
      // and the reflective constructor left this object without one.
      options.setParentBranch(branch);

      in.endClass();    


      return options;
   }
   
   public void writeOn(SerializationOutput out)
   throws IOException
   {
      out.startClass(this);
      out.writeIntVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      // Cases fall through. Versions 3 and 4 start with the group list, versions 2 and up then
      // hold a profiles list, and versions below 4 end with an activeProfileIndex that is read and
      // discarded. Version 1 has no list framing; it stores a plain count followed by that many
      // profiles.
      if (version >= 1 && version <= VERSION) {
         switch (version) {
            case 4:
            case 3:
               int groupsSize = in.startList("groups");
               for (int i=0; i < groupsSize; i++) {
                  in.prepareForListItem();
                  // Appends to the current group list, which is empty for an object freshly built
                  // by readFrom.
                  _groups.add(PerformanceGroup.readFrom(in));
               }
               in.endList();
            case 2:
               _profiles = new Vector<PerformanceProfile>();
               // A size of -1 marks a null profile list in the stream; with -1 or 0 no items are
               // read and _profiles stays an empty list.
               int size = in.startList("profiles", -1);
               if (size > 0) {
                  for (int i=0; i < size; i++) {
                     in.prepareForListItem();
                     _profiles.add(PerformanceProfile.readFrom(in));
                  }
               }
               in.endList();
            case 1:       
               if (version < 4) {
                  in.readInt("activeProfileIndex", -1);
                  if (version == 1) {
                     _profiles = new Vector<PerformanceProfile>();
                     int profilesSize = in.readInt("profilesSize");
                     for (int i = 0; i < profilesSize; i++) {
                        _profiles.add(PerformanceProfile.readFrom(in));
                     }
                  }                  
               }            
               break;
         }
      }
      else {
         throw new UnsupportedVersion(version);
      }
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      // Always writes the current layout, version 4: groups, then profiles, without the
      // activeProfileIndex that older versions carried.
      out.writeByteVersion(VERSION);
      
      out.startList("groups", _groups.size());
      for (int i = 0; i < _groups.size(); i++) {
         out.prepareForListItem();
         _groups.get(i).writeOn(out);
      }
      out.endList();
      
      // A null profile list is written as size -1, which readExternal reads back as an empty list.
      int size = _profiles!= null ? _profiles.size() : -1;
      out.startList("profiles",size,-1);
      if(_profiles!=null){
         for (int i=0; i < _profiles.size(); i++) {
            out.prepareForListItem();
            _profiles.get(i).writeOn(out);
         }
      }
      out.endList();
   }
}
