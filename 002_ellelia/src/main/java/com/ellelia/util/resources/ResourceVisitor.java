/*
 * Receives resources one at a time, with one overload for each kind.
 */
package com.ellelia.util.resources;

import com.ellelia.util.RelativeLocation;

import java.io.File;

public interface ResourceVisitor {
  void visit(File resource);
  
  void visit(RelativeLocation resource);
}
