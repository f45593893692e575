package webtool.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A value control first built with no columns shows only its fixed field; columns given later
 * offer the parameterized choice.
 */
public class ParameterizedValueControlTest {

  @Test
  public void columnsGivenAfterBuildingWithoutThemAreOffered() {
    ParameterizedValueControl control =
        new ParameterizedValueControl(new MultiValue(), (List<String>) null);
    control.update(new MultiValue(), Arrays.asList("name"));
    assertEquals("name", control.getColumnName());
  }
}
