package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Writes JVM instructions into a byte buffer. A jump takes a 16-bit offset relative to its opcode;
 * the offset to a target not placed yet is filled in when the target is placed.
 */
public class InstructionWriter {
    public byte[] code = new byte[64];
    public int length;

    public void insn(int opcode) {
        put(opcode);
    }

    public void jump(int opcode, JumpTarget target) {
        int at = length;
        put(opcode);
        if (target.isPlaced()) {
            int offset = target.position - at;
            put(offset >> 8);
            put(offset);
        } else {
            target.pendingJumps.add(at);
            put(0);
            put(0);
        }
    }

    public void placeLabel(JumpTarget target) {
        target.position = length;
        for (int at : target.pendingJumps) {
            int offset = target.position - at;
            code[at + 1] = (byte) (offset >> 8);
            code[at + 2] = (byte) offset;
        }
        target.pendingJumps.clear();
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        out.write(code, 0, length);
        return out.toByteArray();
    }

    public void put(int b) {
        if (length == code.length) {
            byte[] bigger = new byte[code.length * 2];
            System.arraycopy(code, 0, bigger, 0, length);
            code = bigger;
        }
        code[length++] = (byte) b;
    }
}
