/*
 * Keeps an ordered list of child body parts, registering itself as each child's callback when a
 * child is added. It accepts only 7bit or 8bit as its transfer encoding. Parts are read back by
 * index, and the parent Part is stored separately.
 */
package unnamed;

import java.util.ArrayList;

public abstract class CompositeBody implements Syncable {
    public Part parent;
    public ArrayList<CallbackTask> parts = new ArrayList<>();
    public String encoding;

    public void addBodyPart(CallbackTask bodyPart) {
        this.parts.add(bodyPart);
        bodyPart.setCallback(this);
    }

    public CallbackTask getBodyPart(int index) {
        return this.parts.get(index);
    }

    public String getEncoding() {
        return this.encoding;
    }

    @Override
    public void setTransferEncoding(String transferEncoding) throws MessagingException {
        // The check ignores case, so "8BIT" passes. Any other value, including null, throws and
        // leaves the stored encoding unchanged.
        if (!"7bit".equalsIgnoreCase(transferEncoding) && !"8bit".equalsIgnoreCase(transferEncoding)) {
            throw new MessagingException("Incompatible content-transfer-encoding applied to a CompositeBody");
        }
        this.encoding = transferEncoding;
    }

    public int getBodyPartCount() {
        return parts.size();
    }

    public Part getParent() {
        return this.parent;
    }

    public void setParent(Part parent) {
        this.parent = parent;
    }
}
