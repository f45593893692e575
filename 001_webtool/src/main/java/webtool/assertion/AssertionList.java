/*
 * Collection of assertions for one request that keeps names unique and wires each added assertion
 * to this list as its configuration helper and to the list's parent branch. Adding goes through
 * addAssertion, and removal also searches nested assertion groups. As a configuration helper it
 * forwards manager creation to the helper looked up from the parent branch. Equality, hashing and
 * containment follow the underlying vector, and so follow Assertion.equals by name.
 */
package webtool.assertion;

import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.compound.AssertionGroup;
import webtool.assertion.gui.AssertionConfigurationHelper;
import webtool.assertion.gui.AssertionManager;

/**
 * List to store assertions applied for a request.
 */
public class AssertionList implements Collection<Assertion>, RelocatableBranch, AssertionConfigurationHelper
{
  private Vector<Assertion> _list;
  private Branch _parentBranch;

  /**
   * Deep-copies the vector; if copying fails, the clone shares the same vector as the original, so
   * later changes show in both. The parent branch is shared either way.
   */
  private AssertionList(AssertionList other)
  {
    _parentBranch = other.getParentBranch();

    try
    {
      _list = CopyUtil.copy(other._list);
    }
    catch (CopyFailedException e)
    {
      Logger.getLogger().warn(e);
      _list = other._list;
    }
  }

  public AssertionList(Branch branch)
  {
    _list = new Vector<Assertion>();
    _parentBranch = branch;
  }

  /**
   * @param assertion
   *          Assertion.
   * @see #addAssertion(Assertion)
   */
  @Override
  public boolean add(Assertion assertion)
  {
    return addAssertion(assertion);
  }

  @Override
  public boolean addAll(Collection<? extends Assertion> list)
  {
    boolean ret = false;

    for (Iterator<? extends Assertion> it = list.iterator(); it.hasNext();)
    {
      Assertion item = it.next();
      // True if any add returned true; an empty argument leaves it false.
      ret |= addAssertion(item);
    }

    return ret;
  }

  /**
   * Adds assertion into this list and enforces a unique name for it.
   * 
   * @param assertion
   * @return true
   */
  public boolean addAssertion(Assertion assertion)
  {
    // Renaming happens before adding, so the new assertion is never compared with its own name.
    enforceUniqueName(assertion);

    assertion.setConfigurationHelper(this);
    assertion.setParentBranch(_parentBranch);

    return _list.add(assertion);
  }

  @Override
  public void clear()
  {
    _list.clear();
  }

  @Override
  public AssertionList clone()
  {
    return new AssertionList(this);
  }

  @Override
  public boolean contains(Object arg0)
  {
    return _list.contains(arg0);
  }

  @Override
  public boolean containsAll(Collection<?> arg0)
  {
    return _list.containsAll(arg0);
  }

  @Override
  public AssertionManager createAssertionManager(Assertion assertion, Branch parentBranch)
  {
    final AssertionManager ret;
    // Returns null when the lookup from the parent branch yields no helper.
    final AssertionConfigurationHelper configHelper = (AssertionConfigurationHelper) BranchUtil.getBranch(_parentBranch, AssertionConfigurationHelper.class);

    if (configHelper != null)
    {
      ret = configHelper.createAssertionManager(assertion, parentBranch);
    }
    else
    {
      ret = null;
    }

    return ret;
  }

  private void enforceUniqueName(Assertion assertion)
  {
    Collection<String> existingNames = null;

    // With an empty list, null is passed as the existing names instead of an empty collection.
    if (!_list.isEmpty())
    {
      existingNames = new Vector<String>();

      for (Assertion ass : _list)
      {
        existingNames.add(ass.getName());
      }
    }

    String oldName = StringUtil.getNotNullString(assertion.getName());
    String newName = UniqueNameProvider.getUniqueName(oldName, existingNames, " ");
    assertion.setName(newName);
  }

  @Override
  public int hashCode()
  {
    return _list.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    // Two lists that each hold one assertion named "A" are equal, whatever the assertions' types
    // or the lists' parents.
    if (other instanceof AssertionList)
    {
      return _list.equals(((AssertionList) other)._list);
    }
    else
    {
      return false;
    }
  }

  public Assertion get(int index)
  {
    return _list.get(index);
  }

  @Override
  public Branch getParentBranch()
  {
    return _parentBranch;
  }

  /**
   * Live vector, so adding through it skips unique naming and the helper and parent setup.
   */
  @Deprecated
  public Vector<Assertion> getVector()
  {
    return _list;
  }

  @Override
  public boolean isEmpty()
  {
    return _list.isEmpty();
  }

  @Override
  public Iterator<Assertion> iterator()
  {
    return _list.iterator();
  }

  /**
   * Clears first, then re-adds each item through addAssertion, so names are made unique again and
   * each item points to this list.
   */
  public boolean overrideAssertions(AssertionList list)
  {
    _list.clear();
    return addAll(list);
  }

  /**
   * @param assertion
   *          Assertion.
   * @see #removeAssertion(Assertion)
   */
  public boolean remove(Assertion assertion)
  {
    return removeAssertion(assertion);
  }

  /**
   * @param o
   *          instanceof Assertion.
   * @see #removeAssertion(Assertion)
   */
  @Override
  public boolean remove(Object o)
  {
    // A non-null argument that is not an Assertion throws ClassCastException.
    return removeAssertion((Assertion) o);
  }

  @Override
  public boolean removeAll(Collection<?> list)
  {
    // Unlike remove, removeAll and retainAll act only on top-level entries and skip the group
    // search.
    return _list.removeAll(list);
  }

  public boolean removeAssertion(Assertion assertion)
  {
    // Top-level removal matches by name through Assertion.equals; only when that finds nothing are
    // groups searched, stopping at the first group that reports a removal.
    boolean found = _list.remove(assertion);
    if (!found)
    {
      for (Iterator<Assertion> i = _list.iterator(); i.hasNext();)
      {
        Object obj = i.next();
        if (obj instanceof AssertionGroup)
        {
          AssertionGroup group = (AssertionGroup) obj;
          if (group.removeAssertion(assertion))
          {
            found = true;
            break;
          }
        }
      }
    }
    return found;
  }

  @Override
  public boolean retainAll(Collection<?> arg0)
  {
    return _list.retainAll(arg0);
  }

  @Override
  public void setParentBranch(Branch parent)
  {
    _parentBranch = parent;
  }

  @Override
  public int size()
  {
    return _list.size();
  }

  @Override
  public Object[] toArray()
  {
    return _list.toArray();
  }

  @Override
  public <T> T[] toArray(T[] arg0)
  {
    return _list.toArray(arg0);
  }
}
