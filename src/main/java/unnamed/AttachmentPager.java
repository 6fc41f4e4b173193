/*
 * Pages through a message's attachments, keeping only the non-inline ones and building an
 * AttachmentPart for the requested index on demand.
 */
package unnamed;

import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPager extends ItemList {
    public List<InfraAttachment> attachments = new ArrayList<>();
    public InfraMessage message;

    public AttachmentPager(InfraMessage message) throws MessagingException {
        this.message = message;
        InfraAttachment[] allAttachments = message.attachments;
        // With a null attachment array the list stays the empty one made at field initialisation,
        // so size() returns 0.
        if (allAttachments != null) {
            List<InfraAttachment> tmp = new ArrayList<>();
            for (InfraAttachment attachment : allAttachments) {
                if (!attachment.isInline()) {
                    tmp.add(attachment);
                }
            }
            attachments = tmp;
        }
    }

    @Override
    public CallbackTask getItem(int index) {
        // A MessagingException while building the part is turned into a null item, so callers must
        // handle null.
        try {
            return new AttachmentPart(attachments.get(index), message.id);
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public int size() {
        return attachments.size();
    }
}
