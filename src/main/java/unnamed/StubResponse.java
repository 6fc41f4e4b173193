package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class StubResponse implements MessagePart {

    public String mimeType;

    public String data;

    public StubResponse(String mimeType, String data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String getMimeType() throws MailOperationException {
        return mimeType;
    }

    @Override
    public void addHeader(String name, String value) throws MailOperationException {
    }

    @Override
    public String getBodyText() throws MailOperationException {
        return null;
    }

    @Override
    public void setBody(PartBody body) throws MailOperationException {
    }

    @Override
    public String getMessage() throws MailOperationException {
        return null;
    }

    @Override
    public String[] getHeaders(String name) throws MailOperationException {
        return new String[0];
    }

    @Override
    public PartBody getBody() {
        return null;
    }

    @Override
    public String getContentType() throws MailOperationException {
        return null;
    }

    @Override
    public void setHeader(String name, String value) throws MailOperationException {
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MailOperationException {

    }
}
