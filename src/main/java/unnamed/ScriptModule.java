package unnamed;

/**
 * A module of extra methods that a module factory loads into the script runtime: a name and a
 * version by which it is known.
 */
public abstract class ScriptModule {
    public final String name;
    public final String version;

    public ScriptModule(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
