package unnamed;

public interface Syncable extends HttpBody{

    public void sync() throws MessagingException;
}
