/*
 * Gives a sorted set of custom encoders and lookup by name.
 */
package webtool.encoder;

import java.util.SortedSet;

public interface CustomEncoderOwner {
  public SortedSet<CustomEncoder> getCustomEncoders();
  
  public CustomEncoder getCustomEncoder(String name);
}
