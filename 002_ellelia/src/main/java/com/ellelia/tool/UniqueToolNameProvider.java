package com.ellelia.tool;

import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.UniqueNameProvider;

/**
 * Gives tools names that no other tool of the application uses (registered
 * as an application feature). The application supplies the tools as its
 * named objects.
 */
public class UniqueToolNameProvider extends UniqueNameProvider {

  public UniqueToolNameProvider(NamedObjectProvider tools) {
    super(tools);
  }
}
