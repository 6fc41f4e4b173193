package unnamed;

/**
 * The operator of an expression: a numeric code that says which operator it is, the text it is
 * written with, and where it stands in the source (-1 when unknown).
 */
public class Modifier {
    /** Code of an assignment, written "=". */
    public static final int ASSIGN = 100;
    /** Code of a subscript, written "[". */
    public static final int SUBSCRIPT = 30;

    public final int code;
    public final String text;
    public final int line;
    public final int column;

    public Modifier(int code, String text, int line, int column) {
        this.code = code;
        this.text = text;
        this.line = line;
        this.column = column;
    }

    /**
     * The operator for the code, written with the text known for it (an unknown code is written as
     * its number).
     */
    public static Modifier create(int code, int line, int column) {
        return new Modifier(code, textOf(code), line, column);
    }

    public static String textOf(int code) {
        switch (code) {
            case ASSIGN:
                return "=";
            case SUBSCRIPT:
                return "[";
            default:
                return String.valueOf(code);
        }
    }

    /** The code that tells the operators apart. */
    public int getPrecedence() {
        return code;
    }

    public String getSymbol() {
        return text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
