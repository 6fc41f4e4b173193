/*
 * A mutable boolean box for sharing one flag by reference.
 */
package unnamed;

public class FlagHolder {
  public boolean flag;
}
