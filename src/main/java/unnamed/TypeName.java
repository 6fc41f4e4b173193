package unnamed;

/**
 * The name of a type as written in a call (a type argument); an empty name stands for a type left
 * to be inferred.
 */
public class TypeName {
    public final String name;

    public TypeName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return name == null || name.length() == 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
