/*
 * Scans the type's methods once, at construction, for those named doCall. It keeps the parameter
 * types of the doCall with the most parameters and exposes that count and those types.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

public class DoCallResolver extends TypeResolver {

  public final int maxArity;
  public final Class[] paramTypes;

  public DoCallResolver(final Class type, final TypeLookup lookup) {
    super(type, lookup);
    final MethodInfo[] methods = getMethods();
    int len = -1;
    Class[] paramRet = null;
    for (final Iterator<MethodInfo> i = Arrays.asList(methods)
        .iterator(); i.hasNext();) {
      final MethodInfo dcrt = i.next();
      final String listName = dcrt.getName();
      if ("doCall".equals(listName)) {
        final Class[] params = dcrt.getParameterTypes();
        // Strict greater-than keeps the first doCall found when several share the highest arity.
        if (params.length > len) {
          len = params.length;
          paramRet = params;
        }
      }
    }
    // With no doCall method, len stays -1, so maxArity becomes 0 and paramTypes stays null.
    this.maxArity = Math.max(len, 0);
    this.paramTypes = paramRet;
  }

  public int getMaxArity() {
    return this.maxArity;
  }

  public Class[] getParamTypes() {
    return this.paramTypes;
  }
}
