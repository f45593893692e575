/*
 * Lets an element send itself to the matching visit overload.
 */
package com.ellelia.util.resources;

public interface ResourceElement {

  void accept(ResourceVisitor visitor);

}
