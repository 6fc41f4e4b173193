/*
 * Wraps an InfraAttachment as a body part whose id comes from StringIdTable, and answers content
 * type and disposition straight from the attachment, with no content id and no headers.
 * updateAttachment swaps in a newer attachment and registers the id again only when the local file
 * address changes.
 */
package unnamed;

import com.belroria.blue.infra.models.InfraAttachment;

import unnamed.LocalStore.IdBodyPart;

public class AttachmentPart extends IdBodyPart {
    public InfraAttachment attachment;
    public String localPath;
    public String partId;

    public AttachmentPart(InfraAttachment attachment, String partId) throws MessagingException
    {
        // The composite key is the parent part id, a dot, then the attachment's relId; for example
        // "2" and 1 give "2.1". The same string is kept in partId and is reused by
        // updateAttachment.
        super(null, StringIdTable.instance.getOrAssignId(partId + "." + attachment.relId));
        this.partId = partId + "." + attachment.relId;
        this.localPath = attachment.localAddress;
        this.attachment = attachment;
    }

    @Override
    public String getDisposition() throws MessagingException {
        return attachment.disposition;
    }

    @Override
    public String getContentType() throws MessagingException {
        return attachment.type;
    }

    @Override
    public String getContentId() throws MessagingException {
        return null;
    }

    @Override
    public String[] getHeaderValues(String headerName) throws MessagingException {
        return new String[0];
    }

    public InfraAttachment getAttachment()
    {
        return attachment;
    }

    public String getPartId()
    {
        return partId;
    }

    public void updateAttachment(InfraAttachment attachment)
    {
        this.attachment = attachment;
        // A null new address keeps the old localPath and id, though the attachment itself is still
        // replaced.
        if(attachment.localAddress != null && !attachment.localAddress.equals(localPath) )
        {
            localPath = attachment.localAddress;
            setId(StringIdTable.instance.add(partId));
        }
    }
}
