package unnamed;

import java.io.Serializable;

/**
 * The texts of the contact info screen, passed to it in its arguments.
 */
public class StringSet implements Serializable {
    public static final long serialVersionUID = 1L;

    public String nameTitle;
    public String editNameTitle;
    public String ok;
    public String cancel;
    public String call;
    public String compose;
    public String mute;
    public String autoComplete;
    public String openConversation;
    public String addToPhoneBook;
    public String deleteMenu;
    public String deleteMenuActive;
    public String changeAvatarTitle;
    public String sourceGallery;
    public String sourceCamera;
    public String sourceWeb;
}
