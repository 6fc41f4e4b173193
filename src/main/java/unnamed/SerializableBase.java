/*
 * Empty Serializable class that declares its serialVersionUID explicitly.
 */
package unnamed;

import java.io.Serializable;

public class SerializableBase implements Serializable
{
	public static final long serialVersionUID = -8832409930574867162L;
}
