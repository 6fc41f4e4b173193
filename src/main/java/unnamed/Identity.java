package unnamed;

import java.io.Serializable;

/**
 * One sending identity of an account: the name and address mail is sent as, its signature and
 * whether to add it, a description and a reply-to address.
 */
public class Identity implements Serializable {
    public static final long serialVersionUID = 1L;

    public String name;
    public String email;
    public String description;
    public String signature;
    public boolean signatureUse;
    public String replyTo;
    public boolean verified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getSignatureUse() {
        return signatureUse;
    }

    public void setSignatureUse(boolean signatureUse) {
        this.signatureUse = signatureUse;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return "Identity(description=" + description + ", name=" + name + ", email=" + email + ", replyTo=" + replyTo
                + ", signature=" + signature + ")";
    }
}
