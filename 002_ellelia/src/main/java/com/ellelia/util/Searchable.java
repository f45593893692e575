package com.ellelia.util;

import java.util.List;

/**
 * An interface that can be implemented by objects that can be searched.</br>
 * To be able to find and replace a field an object must implement this
 * method and provide an implementation of SearchField.
 */
public interface Searchable
{

   /**
    * Returns a list of all searchable fields for the node
    * 
    * @return a list of SearchFields
    */
   public List<SearchField> getSearchFields();
}
