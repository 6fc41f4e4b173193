package unnamed;

import java.io.Serializable;

/**
 * The drawable resource ids a contact screen draws its buttons with, handed over in the
 * fragment's arguments.
 */
public class IconSet implements Serializable {
    public static final long serialVersionUID = 1L;

    public int actionIcon;
    public int checkedIcon;
    public int uncheckedIcon;
    public int callIcon;
    public int editAvatarIcon;
    public int editNameIcon;

    public IconSet(int actionIcon, int checkedIcon, int uncheckedIcon, int callIcon, int editAvatarIcon, int editNameIcon) {
        this.actionIcon = actionIcon;
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        this.callIcon = callIcon;
        this.editAvatarIcon = editAvatarIcon;
        this.editNameIcon = editNameIcon;
    }
}
