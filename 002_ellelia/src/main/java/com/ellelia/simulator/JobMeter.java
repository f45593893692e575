/*
 * Tallies how many jobs were started, keeping two independent counts: one keyed by job ID string
 * and one keyed by Path. Each start call either adds to an existing Counter or creates a new one.
 * getJobCount sums either the path tallies or the ID tallies, skipping keys the filter rejects.
 * merge adds another meter's tallies into this one, and readExternal/writeExternal persist both
 * tables in a versioned layout that writeOn/readFrom wrap in class markers. Every instance method
 * except writeOn is synchronized on the meter.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.PathOutputFilter;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps track of all of the jobs run.
 * 
 */
public class JobMeter implements ParasoftExternalizable
{
  /**
   * writeExternal always writes this version, while readExternal also accepts the older layouts 1
   * and 2.
   */
  private static final int VERSION = 3;

  /** idJobs saves job entries, key is the job ID. */
  private Hashtable<String, Counter> idJobs = new Hashtable<String, Counter>();

  /**
   * Counts per Path, kept apart from idJobs: a start recorded by ID is never counted here, and the
   * reverse also holds.
   */
  private Hashtable<Path, Counter> pathJobs = new Hashtable<Path, Counter>();
  
  /**
   * Add <code>count</code> of the jobs run under the specified <code>name</code>.
   * 
   * @param jobID the name
   * @param count the job count
   */
  public synchronized void jobsStarted(String jobID, int count)
  {
    Object o = idJobs.get(jobID);

    // The first start for an ID seeds a new Counter with count, and later starts add to it; for
    // example, jobsStarted("a", 2) then jobsStarted("a", 3) leaves 5.
    if (o != null)
      ( (Counter) o).count += count;
    else
    {
      Counter c = new Counter();
      c.count = count;
      idJobs.put(jobID, c);
    }
  }

  /**
   * Add <code>one</code> job run under the specified <code>name</code>.
   * 
   * @param jobID the name
   */
  public synchronized void jobStarted(String jobID)
  {
    jobsStarted(jobID, 1);
  }
  
  public synchronized void jobsStarted(Path objectPath, int count)
  {
    Object o = pathJobs.get(objectPath);
    
    // Same add-or-create rule as the ID overload, but applied to pathJobs using the Path's equals
    // and hashCode.
    if (o != null)
      ((Counter)o).count += count;
    else
    {
      Counter c = new Counter();
      c.count = count;
      pathJobs.put(objectPath, c);
    }
  }

  public synchronized void jobStarted(Path objectPath)
  {
    jobsStarted(objectPath, 1);
  }
  
  /**
   * Get the count of jobs run.
   * 
   * @param filter if output filter the jobs run under that path will be compared. 
   * If <code>null</code> all jobs run under all names will be taken.
   * @return the count of jobs
   * @see OutputFilter
   */
  public synchronized int getJobCount(OutputFilter filter)
  {
    int count = 0;
    // A PathOutputFilter selects the path table only. Any other filter, and null (which fails
    // instanceof), selects the ID table, so a null filter sums every ID count and ignores the path
    // counts.
    if (filter instanceof PathOutputFilter)
    {
      for (Map.Entry<Path, Counter> entry : pathJobs.entrySet())
      {
        Path path = entry.getKey();
        
        // An entry is skipped only when the filter rejects its path; accepted paths add their
        // count to the total.
        if ( (filter != null) && ( (filter != null) &&
                                  !( (PathOutputFilter) filter).acceptOutputPath(path)))
          continue;
    
        count += entry.getValue().count;
      }
    }
    else
    {
      for (Map.Entry<String, Counter> entry : idJobs.entrySet()) 
      {
        String id = entry.getKey();
        
        if ( (filter != null) && ( (filter != null) &&
                                  !filter.acceptOutputID(id)))
          continue;
    
        count += entry.getValue().count;
      }
    }

    return count;
  }

  /** Merge the other JobMeter into mine.
   * 
   * @param other the other JobMeter
   */
  public synchronized void merge(JobMeter other)
  {
    // Each entry of the other meter is added to the matching key here, or copied into a fresh
    // Counter, so the two meters never share Counter objects. A null Counter contributes zero.
    for (Map.Entry<String, Counter> entry : other.idJobs.entrySet()) 
    {
      String otherID = entry.getKey();
      int otherCount = 0;
      Counter counter = entry.getValue();
      
      if (counter != null)
        otherCount = counter.count;

      if (idJobs.containsKey(otherID))
      {
        Object o = idJobs.get(otherID);
        ( (Counter) o).count += otherCount;
      }
      else
      {
        Counter c = new Counter();
        c.count = otherCount;
        idJobs.put(otherID, c);
      }
    }
    
    for (Map.Entry<Path, Counter> entry : other.pathJobs.entrySet()) 
    {
      Path otherPath = entry.getKey();
      int otherCount = 0;
      Counter counter = entry.getValue();
      
      if (counter != null)
        otherCount = counter.count;

      if (pathJobs.containsKey(otherPath))
      {
        Object o = pathJobs.get(otherPath);
        ( (Counter) o).count += otherCount;
      }
      else
      {
        Counter c = new Counter();
        c.count = otherCount;
        pathJobs.put(otherPath, c);
      }
    }
    
  }

  public synchronized void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException 
  {
    // The version read first decides which layout follows.
    int v = in.readIntVersion();

    idJobs.clear();

    switch(v)
    {
      // Version 1 holds a bare size followed by ID and count pairs, with no list markers and no
      // path table, so it returns early.
      case 1 :
        int size = in.readInt("jobsSize");

        for (int i = 0; i < size; i++) 
        {
          Counter c = new Counter();
          String id = in.readUTF("jobID");
    
          c.count = in.readInt("jobCount");
    
          idJobs.put(id, c);
        }

        return;

      // Version 2 stored only the job list, which the shared loop below reads.
      case 2 : // only idJobs stored, read below
               break;

      // Version 3 stores the path list before the job list, matching the order used by
      // writeExternal.
      case VERSION :
        
        size = in.startList("pathJobs");
        
        for (int i = 0; i < size; i++)
        {
          in.prepareForListItem();
    
          Counter c = new Counter();
          Path path = Path.readFrom(in);
    
          c.count = in.readInt("pathJobCount");
    
          pathJobs.put(path, c);
        }

        in.endList();
        break;

      default : throw new UnsupportedVersion(v);
    }
    
    // for cases 2 and VERSION
    
    int size = in.startList("job");

    for (int i = 0; i < size; i++)
    {
      in.prepareForListItem();

      Counter c = new Counter();
      String id = in.readUTF("jobID");

      c.count = in.readInt("jobCount");

      idJobs.put(id, c);
    }

    in.endList();
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException 
  {
    out.writeIntVersion(VERSION);

    // Paths are written first and IDs second; readExternal depends on exactly this order.
    out.startList("pathJobs", pathJobs.size());
    
    for (Map.Entry<Path, Counter> entry : pathJobs.entrySet()) 
    {
      out.prepareForListItem();
      
      Path jobPath = entry.getKey();
  
      jobPath.writeOn(out);
      out.writeInt(entry.getValue().count, "pathJobCount");
    }
    
    out.endList();
    
    out.startList("job", idJobs.size());
    
    for (Map.Entry<String, Counter> entry : idJobs.entrySet()) 
    {
      out.prepareForListItem();
      
      String jobID = entry.getKey();

      out.writeUTF(jobID, "jobID");
      out.writeInt(entry.getValue().count, "jobCount");
    }

    out.endList();
  }

  public static JobMeter readFrom(SerializationInput in) throws IOException,
      ClassNotFoundException 
  {
    JobMeter meter = null;

    in.startClass();

    String className = in.readClassName();

    try {
      // The meter is built from the class name stored in the stream through its no-arg
      // constructor, so a subclass comes back as its own type. Any reflection failure is rethrown
      // as an IOException that carries only the message.
      meter = (JobMeter) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    meter.readExternal(in);
    in.endClass();

    return meter;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    // writeExternal is bracketed by the class start and the class name, which is the sequence
    // readFrom reads back.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
