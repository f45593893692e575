package com.ellelia.simulator.component.archive;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * Describes a load test component: its name and description, the class of
 * its runnable and of the runnable's output, and its priority.
 */
public class ComponentDescriptor implements Serializable {

  private static final long serialVersionUID = 1L;

  private String componentName;
  private String componentDescription;
  private String runnableClassName;
  private String runnableOutputClassName;
  private ComponentPriority componentPriority = new ComponentPriority(0);
  private transient Document descriptorDoc;

  public ComponentDescriptor() {
  }

  public String getComponentName() {
    return componentName;
  }

  public void setComponentName(String name) {
    componentName = name;
  }

  public String getComponentDescription() {
    return componentDescription;
  }

  public void setComponentDescription(String description) {
    componentDescription = description;
  }

  public String getRunnableClassName() {
    return runnableClassName;
  }

  public void setRunnableClassName(String className) {
    runnableClassName = className;
  }

  public String getRunnableOutputClassName() {
    return runnableOutputClassName;
  }

  public void setRunnableOutputClassName(String className) {
    runnableOutputClassName = className;
  }

  public ComponentPriority getComponentPriority() {
    return componentPriority;
  }

  public void setComponentPriority(ComponentPriority priority) {
    componentPriority = priority;
  }

  /**
   * Returns the XML document the descriptor was read from, or null.
   */
  public Document getDescriptorDoc() {
    return descriptorDoc;
  }

  public void setDescroptorDoc(Document doc) {
    descriptorDoc = doc;
  }

  /**
   * Two descriptors are equal when they name the same runnable class, so a
   * descriptor holding only the class name finds the deployed component.
   */
  public boolean equals(Object other) {
    if (!(other instanceof ComponentDescriptor)) {
      return false;
    }
    ComponentDescriptor o = (ComponentDescriptor) other;
    return runnableClassName == null ? o.runnableClassName == null : runnableClassName.equals(o.runnableClassName);
  }

  public int hashCode() {
    return runnableClassName == null ? 0 : runnableClassName.hashCode();
  }

  public String toString() {
    return componentName != null ? componentName : String.valueOf(runnableClassName);
  }
}
