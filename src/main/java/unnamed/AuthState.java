/*
 * Four authentication states; nothing here attaches behavior or data to them.
 */
package unnamed;

public enum AuthState {

    VALID,
    AUTHENTICATION_ERROR,
    PERMANENT_AUTH_ERROR,
    UNDEFINED;
}
