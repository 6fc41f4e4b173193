package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the error messages of one run and prints them with a count at the end.
 */
public class ErrorTree {
    public final ErrorDetails details;
    public final List<String> errors = new ArrayList<>();

    public ErrorTree(ErrorDetails details) {
        this.details = details;
    }

    public void addError(String message) {
        errors.add(message);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Each message on its own lines, then for example "2 errors"; nothing when there are none.
     */
    public void print(PrintWriter out, ResourceTracker tracker) {
        if (errors.isEmpty()) {
            return;
        }
        for (String error : errors) {
            out.println(error);
            out.println();
        }
        out.print(errors.size() + (errors.size() == 1 ? " error" : " errors"));
        out.flush();
    }
}
