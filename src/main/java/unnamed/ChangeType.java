/*
 * Kinds of change: create, update or delete.
 */
package unnamed;

public enum ChangeType {
    CREATE, UPDATE, DELETE
}
