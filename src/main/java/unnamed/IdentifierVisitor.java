/*
 * An Emitter that also receives bare identifier names through visitIdentifier.
 */
package unnamed;

public interface IdentifierVisitor extends Emitter {
    public void visitIdentifier(String s);
}
