package unnamed;

/**
 * A named area of access, such as one permission a sign-in asks for.
 */
public final class Scope {
    public final String name;

    public Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
