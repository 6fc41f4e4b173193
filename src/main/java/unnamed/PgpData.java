package unnamed;

import java.io.Serializable;

/**
 * The PGP state of the message on show. A new message starts with an empty one; the fragment
 * keeps it in its saved state and hands it to the crypto provider and the message view.
 */
public class PgpData implements Serializable {
    public static final long serialVersionUID = 1L;

    public PgpData() {
    }
}
