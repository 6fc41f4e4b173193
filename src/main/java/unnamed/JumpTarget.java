package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A place in an InstructionWriter's code that jumps lead to. Jumps written before it is placed are
 * kept and patched when it is placed.
 */
public class JumpTarget {
    public int position = -1;
    public final List<Integer> pendingJumps = new ArrayList<>();

    public boolean isPlaced() {
        return position >= 0;
    }
}
