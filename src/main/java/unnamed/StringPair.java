/*
 * Immutable holder for two strings, exposed as public final fields and getters.
 */
package unnamed;

public class StringPair {

  public final String first;
  public final String second;

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }
}
