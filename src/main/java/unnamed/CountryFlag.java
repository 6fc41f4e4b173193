package unnamed;

/**
 * A country with a flag drawable: its name in the device language, the name the country codes
 * list gives it, the flag's resource id and the ISO country code (lower case).
 */
public class CountryFlag {
    public String displayCountry;
    public String name;
    public int flagResId;
    public String countryCode;

    @Override
    public String toString() {
        return displayCountry;
    }
}
