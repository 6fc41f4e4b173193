/*
 * Named permission with no actions, matched by name and BasicPermission wildcards.
 */
package unnamed;

import java.security.BasicPermission;

public final class AppPermission extends BasicPermission {
    public AppPermission(String name) {
        super(name);
    }
}
