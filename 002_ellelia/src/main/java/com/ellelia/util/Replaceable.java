package com.ellelia.util;

import java.util.List;

/**
 * An interface that can be implemented by objects that can be used
 * in find replace.
 */
public interface Replaceable extends Searchable
{
   /**
    * @return the name that represents the object
    */
   public String getReplaceableName();
   
   /**
    * Is the entity a data source
    * @return true if this is a data source
    */
   public boolean isDataSource();
   
   /**
    * The fields that should be used when searching and replacing
    * @return the find/replace fields 
    */
   public List<String> getSearchFieldNames();
   
   /**
    * It returns the previous used replacement values
    * @return previous replacement values
    */
   public List<String> getReplaceHistory();
}
