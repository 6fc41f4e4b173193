/*
 * A source-tree node for a package declaration. toSource renders "package " plus the name, with no
 * semicolon. accept does nothing, so emitters never visit it.
 */
package unnamed;

public class PackageDeclaration extends AbstractSourceNode
{
    public String packageName;

    public PackageDeclaration(String packageName)
    {
        this.packageName = packageName;
    }

    public String getName()
    {
        return packageName;
    }

    @Override
    public void accept(Emitter emitter)
    {

    }

    @Override
    public String toSource()
    {
        return "package " + packageName;
    }
}
