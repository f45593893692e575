package com.ellelia.gui;

import java.awt.Component;
import java.util.Vector;

/**
 * An OK/Cancel dialog around an Applyable component. OK applies the component, closes the
 * dialog and then tells the OkListeners, with the component's OK object where it provides one.
 */
public class OkCancelApplyableDialog extends OkCancelDialog {
  protected Applyable applyable;
  private Vector<OkListener> okListeners = new Vector<OkListener>();

  public OkCancelApplyableDialog(Component content, String title) {
    super(content, title);
    if (content instanceof Applyable) {
      applyable = (Applyable)content;
    }
  }

  public void addOkListener(OkListener listener) {
    if (!okListeners.contains(listener)) {
      okListeners.add(listener);
    }
  }

  public void removeOkListener(OkListener listener) {
    okListeners.remove(listener);
  }

  protected void onOk() {
    if (applyable != null) {
      applyable.apply();
    }
    super.onOk();
    Object okObject = (applyable instanceof OkObjectProvider) ? ((OkObjectProvider)applyable).getOkObject() : null;
    for (OkListener listener : new Vector<OkListener>(okListeners)) {
      listener.onOk(okObject);
    }
  }
}
