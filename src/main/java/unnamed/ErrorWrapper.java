/*
 * Exception whose message adds a printed error tree after the base message. With no tree given,
 * one is built from the source exception's details, or from empty details when there is no source.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorWrapper extends BaseException2 {
    public ErrorTree errorTree;

    public ErrorWrapper(ErrorTree errorTree) {
        super(0, null);
        
        if (errorTree == null)
        {
            ErrorDetails details;
            // getSource is read right after the super call, using whatever state the base
            // constructor set.
            BaseException2 exception = getSource();
            if (exception != null)
                details = exception.getDetails();
            else
                details = new ErrorDetails();
            this.errorTree = new ErrorTree(details);
        }
        else
            this.errorTree = errorTree;
    }

    @Override
    public String getMessage() {
        StringWriter buffer2 = new StringWriter();
        PrintWriter print = new PrintWriter(buffer2);
        ResourceTracker tracker = new ResourceTracker();
        
        print.write(super.getMessage());
        print.println(":");
        try
        {
            this.errorTree.print(print, tracker);
        } finally {
            // The tracker is released in finally, so it is freed even if printing the tree throws.
            tracker.release();
        }

        return buffer2.toString();
    }
}
