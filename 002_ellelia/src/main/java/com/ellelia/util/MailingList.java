package com.ellelia.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Maintains a sorted list of email addresses
 */

public class MailingList implements Sorter<String>
{
  private Vector<String> mailtos;
  private int    index = -1;

  public MailingList()
  {
    mailtos = new Vector<>();
  }

  public void add(String s) { update(s, false); }
  public void update(String s) { update(s, true); }

  /**
   * Duplicates are never added twice; an existing address keeps its position. add keeps index
   * on the same address, while update points index at the address whether it was new or already present.
   */
  private void update(String s, boolean updateIndex)
  {
    int x = mailtos.indexOf(s);
    if ( x < 0 )
    {
      x = SortableVector.insert(mailtos, this, s);
      if ( index >= x ) { index++; }
    }
    if ( updateIndex ) { index = x; }
  }

  public void remove(String s)
  {
    int x = mailtos.indexOf(s);
    if ( x >= 0 )
    {
      mailtos.removeElementAt(x);
      // Removing the indexed address clears index, and removing an earlier one shifts it down. For
      // example, with index 3, removing position 1 makes it 2.
      if ( index == x ) { index = -1; }
      else if ( index > x ) index--;
    }
  }

  public Enumeration<String> elements() { return mailtos.elements(); }
  public int size() { return mailtos.size(); }

  private static final byte VERSION = 3;

  public void writeExternal( SerializationOutput out )
    throws IOException
  {
    // This write order (addresses, then index) must match the version 3 case in readExternal.
    out.writeByteVersion(VERSION);
    out.writeUTF( mailtos, "mailto" );
    out.writeInt( index, "index", -1 );
  }

  public void writeOn ( SerializationOutput out )
    throws IOException
  {
    out.startClass( this );
    writeExternal( out );
    out.endClass();
  }

  public void readExternal( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    // Version 3 reads the list and then the index. Version 2 reads the index first and the counted
    // list afterwards. Version 1 has no index.
    switch (version)
    {
    case 1:
      break;
    case 3:
      in.readUTF( "mailto", mailtos );
      // fall through: the index follows the addresses
    case 2:
      index = in.readInt("index", -1);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
    // older versions store the addresses one by one after a size
    if (version < VERSION)
    {
      int n = in.readInt("mailtosSize");
      for (int i=0; i<n; i++)
      {
        if (version == 1)
        {
          // Version 1 data is re-sorted on insert; version 2 is appended as stored.
          SortableVector.insert(mailtos, this, in.readUTF("mailto"));
        }
        else
        {
          mailtos.addElement(in.readUTF("mailto"));
        }
      }
    }
  }

  public static MailingList readFrom( SerializationInput in )
    throws IOException, ClassNotFoundException
  {
    MailingList mlist = new MailingList();
    in.startClass();
    mlist.readExternal( in );
    in.endClass();
    return mlist;
  }

  /**
   * get the index of the last item
   * added to the list
   */
  public int getLastIndex() { return index; }

  @Override
  public int compare(String a, String b)
  {
     // Case-sensitive ordering, so "Zed" sorts before "adam"; a null address throws
     // NullPointerException.
     return a.compareTo(b);
  }
}
