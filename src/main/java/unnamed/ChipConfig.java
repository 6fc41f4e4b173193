/*
 * Holds one integer constant, chips_max_lines, as a compile-time value.
 */
package unnamed;

public final class ChipConfig {
  public static final int chips_max_lines = 2131361797;
}
