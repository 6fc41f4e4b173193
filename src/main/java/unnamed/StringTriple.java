/*
 * Holds three strings fixed at construction; the fields are public and final, so the getters and
 * direct reads return the same values.
 */
package unnamed;

public class StringTriple {

    public final String first;
    public final String second;
    public final String third;

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public StringTriple(String first, String second, String third, String title) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
