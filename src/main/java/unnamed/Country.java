package unnamed;

/**
 * A country of the country picker: its name, its dialling code and its flag drawable.
 */
public class Country {
    public String name;
    public String code;
    public int flag;

    public Country() {
    }

    public Country(String name, String code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return name + " (" + code + ")";
    }
}
