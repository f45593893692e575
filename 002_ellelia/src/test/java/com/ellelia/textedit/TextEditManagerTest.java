package com.ellelia.textedit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextEditManagerTest {

  @Test
  public void adjustShiftsLaterEditsByNetLengthChange() {
    TextEditManager tem = new TextEditManager(0);
    PartialTextEdit later = new PartialTextEdit(10, 12, "x");
    tem.add(later, 0);
    tem.adjust(new PartialTextEdit(0, 3, "abcde"));
    assertEquals(12, later.getStart());
  }
}
