package unnamed;

import java.io.Serializable;

/**
 * The tab settings of the group management screen, handed to the tab activity in its intent.
 */
public class GroupTabsConfig implements Serializable {
    public static final long serialVersionUID = 1L;
}
