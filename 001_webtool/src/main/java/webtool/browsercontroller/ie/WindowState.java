/*
 * Tracks the frames of one browser window, each holding form states, and finds a previously seen
 * form by its element count and by its input names in order.
 */
package webtool.browsercontroller.ie;

import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Vector;

public class WindowState
{

  /**
   * Raw Vector of FrameState; its insertion order sets the order in which getFormState searches.
   */
  Vector frameStates = new Vector();

  public WindowState()
  {
  }
  
  /**
   * Appends a new frame without checking for an existing one with the same id, and returns it so
   * the caller can fill in its forms.
   */
  public FrameState addFrameState( String frameId )
  {
    FrameState frameState = new FrameState( frameId );
    frameStates.addElement( frameState );
    return frameState;
  }
  
  //if no match is found, return null
  public FormState getFormState( Vector inputNames, int numFormElements )
  {
    Iterator iterator = frameStates.iterator();
    while( iterator.hasNext() )
    {
      FrameState frame = (FrameState)iterator.next();
      Iterator formIterator = frame.getFormStates().iterator();
      while( formIterator.hasNext() )
      {
        FormState formState = (FormState)formIterator.next();
        
        // The count check runs before the name loop, which then walks inputNames and the stored
        // elements in step.
        if( formState.getNumFormElements() != numFormElements )
          continue;
          
        boolean found = true;
        Iterator formElementsIterator = inputNames.iterator();
        Iterator formElementsStateIterator = formState.getFormElementStates().iterator();
        // Names are compared by position, so inputNames [user, pass] matches a form whose elements
        // are user then pass, but not pass then user.
        while( formElementsIterator.hasNext() )
        {
          String elementName = (String)formElementsIterator.next();
          FormElementState elementState = (FormElementState)formElementsStateIterator.next();
          if( !StringUtil.equals( elementName, elementState.getName() ) )
          {
			found = false;  
          	break;
          }  
        }
        
        if( !found )
          continue;
        
        // The first match in frame order, then form order, wins; later matches are never
        // considered.
        return formState;
      }
    }
    
    return null;
  }
  
}
