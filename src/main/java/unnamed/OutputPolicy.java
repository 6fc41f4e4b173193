/*
 * Names three output modes: omit, preserve and alwaysOutput, in that ordinal order.
 */
package unnamed;

public enum OutputPolicy {
    omit,

    preserve,

    alwaysOutput
}
