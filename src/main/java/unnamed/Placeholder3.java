/*
 * An empty class with no members, holding no state or behavior.
 */
package unnamed;

public class Placeholder3 {}
