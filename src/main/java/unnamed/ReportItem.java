package unnamed;

/**
 * One entry of a list reported to analytics: a name and its value.
 */
public class ReportItem {
    public final String name;
    public final String value;

    public ReportItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
