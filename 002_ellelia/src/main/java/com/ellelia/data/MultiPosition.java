package com.ellelia.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class MultiPosition implements Position
{
  public static final String NL_SEPARATOR = ", ";

  protected DataSourcePosition[] positions;

  /**
   * A null array becomes an empty one. The given array is used as is, without a copy.
   */
  public MultiPosition(DataSourcePosition[] positions)
  {
    if (positions == null)
    {
      positions = new DataSourcePosition[0];
    }
    this.positions = positions;
  }

  /**
   * Jump directly to a new position for each data source. If one of them
   * fails, the positions already set are unlocked again.
   */
  public void setToNewPosition() throws DataSourceException
  {
    // If a position fails, only the ones before it are unlocked; the failing position itself is
    // not.
    for (int i = 0; i < positions.length; i++)
    {
      try
      {
        positions[i].setToNewPosition();
      }
      catch (DataSourceException e)
      {
        for (int j = 0; j < i; j++)
        {
          positions[j].unlock();
        }
        throw e;
      }
    }
  }

  /**
   * Every position is moved independently. The result is true if any of them moved.
   */
  private boolean doSetToNewPosition(int mode) throws DataSourceException
  {
    boolean ret = false;
    for (int i = 0; i < positions.length; i++)
    {
      try
      {
        ret |= positions[i].advance(mode);
      }
      catch (DataSourceException e)
      {
        for (int j = 0; j < i; j++)
        {
          positions[j].unlock();
        }
        throw e;
      }
    }
    return ret;
  }

  public boolean advance(int mode) throws DataSourceException
  {
    boolean ret = false;
    // Mode 2 moves every source on its own; other modes step through the combinations in
    // doAdvance.
    if (mode == 2)
    {
      ret = doSetToNewPosition(mode);
    }
    else
    {
      ret = doAdvance(mode);
    }
    return ret;
  }

  /**
   * Advances the first position that is not yet at its last row and resets
   * the ones before it. If that position is useOnceOnly, the positions after
   * it are advanced instead of resetting the prior ones.
   */
  protected boolean doAdvance(int mode) throws DataSourceException
  {
    // This works like an odometer, with positions[0] changing fastest. For two sources of two rows
    // each, the order is (r1,r1), (r2,r1), (r1,r2), (r2,r2), and then false.
    for (int i = 0; i < positions.length; i++)
    {
      boolean useOnceOnly = positions[i].getDataSource().isUseOnceOnly();
      if (!positions[i].isLastPosition())
      {
        // first advance the next positions that should be advanced
        if (useOnceOnly && (i + 1) < positions.length)
        {
          for (int j = i + 1; j < positions.length; j++)
          {
            if (!positions[j].advance(mode))
            {
              if (positions[j].getDataSource().isUseOnceOnly())
              {
                return false;
              }
              else
              {
                positions[j].reset();
              }
            }
          }
        }
        else
        {
          // then reset the prior ones if needed
          for (int j = 0; j < i; j++)
          {
            positions[j].reset();
          }
        }
        return positions[i].advance(mode);
      }
      else
      {
        positions[i].doLastPosition();
        // A use-once source at its last row ends the iteration instead of being reset.
        if (useOnceOnly) // no need to keep resetting the last position for
                         // spreadsheets
                         // that can only be used once.
        {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Advance to the next position.
   */
  public boolean advance() throws DataSourceException
  {
    return advance(1);
  }

  public Map<String, DataRow> getRows()
  {
    Map<String, DataRow> map = new TreeMap<String, DataRow>();
    for (int i = 0; i < positions.length; i++)
    {
      DataRow row = positions[i].getRow();
      if (row != null)
      {
        map.put(positions[i].getName(), row);
      }
    }
    return map;
  }

  public DataSourcePosition getPosition(String sourceName)
  {
    for (int i = 0; i < positions.length; i++)
    {
      if (positions[i].getName().equals(sourceName))
      {
        return positions[i];
      }
    }
    throw new IllegalArgumentException(sourceName);
  }

  public List<DataSourcePosition> getPositions()
  {
    // This is a read-only view of the current array; a later merge swaps in a new array that this
    // view does not reflect.
    return Collections.unmodifiableList(Arrays.asList(positions));
  }

  public void unlock()
  {
    for (int i = 0; i < positions.length; i++)
    {
      positions[i].unlock();
    }
  }

  public void reset()
  {
    for (int i = 0; i < positions.length; i++)
    {
      positions[i].reset();
    }
  }

  public void init(int mode) throws DataSourceException
  {
    for (int i = 0; i < positions.length; i++)
    {
      positions[i].init(mode);
    }
  }

  /**
   * <code>boolean</code> Indicates if this MultiPosition has associated
   * positions
   * 
   * @return has positions
   */
  public boolean hasPositions()
  {
    if (positions.length > 0)
    {
      return true;
    }
    return false;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < positions.length; i++)
    {
      if (i > 0)
        sb.append(NL_SEPARATOR);
      sb.append(positions[i].toString());
    }
    return sb.toString();
  }

  /**
   * Get a number that represents the total number of possible permutations when
   * considering the number of datasources.
   * 
   * @return the product of rows of the associated datasources
   */
  public int getNumberOfPermutations()
  {
    // The result is the product of the row counts, so 3 rows and 4 rows give 12. It is 0 if any
    // source is empty and 1 when there are no positions. The int product is not guarded against
    // overflow.
    int count = 1;
    for (int i = 0; i < positions.length; i++)
    {
      DataSource source = positions[i].getDataSource();
      count = count * source.getRowCount();
    }
    return count;
  }

  public boolean hasPosition(String dataSourceName, int oneBasedIndex)
  {
    boolean ret = false;
    for (int i = 0; i < positions.length; i++)
    {
      DataSourcePosition dsp = positions[i];
      if (dataSourceName.equals(dsp.getName()))
      {
        // Row indexes are zero-based, so an oneBasedIndex of 3 matches a row index of 2.
        if (dsp.getRowIndex() == oneBasedIndex - 1)
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }

  public boolean hasPosition(int oneBasedIndex)
  {
    boolean ret = false;
    for (int i = 0; i < positions.length; i++)
    {
      DataSourcePosition dsp = positions[i];
      if (dsp.getRowIndex() == oneBasedIndex - 1)
      {
        ret = true;
        break;
      }
    }
    return ret;
  }

  public boolean canAdvance()
  {
    for (int i = 0; i < positions.length; i++)
    {
      if (!positions[i].isLastPosition())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The other position's entries are appended after this one's. The same DataSourcePosition
   * objects are shared, and null is ignored.
   */
  private void merge(MultiPosition position)
  {
    if (position != null)
    {
      Vector<DataSourcePosition> merge = new Vector<DataSourcePosition>();
      for (DataSourcePosition pos : positions)
      {
        merge.add(pos);
      }
      for (DataSourcePosition pos : position.positions)
      {
        merge.add(pos);
      }
      this.positions = merge.toArray(new DataSourcePosition[0]);
    }
  }

  public static MultiPosition merge(MultiPosition one, MultiPosition two)
  {
    // Positions of one come first, so they change fastest in doAdvance.
    MultiPosition ret = new MultiPosition(null);
    ret.merge(one);
    ret.merge(two);
    return ret;
  }
}
