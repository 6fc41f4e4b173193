package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the account list: the account's id, what is shown of it and its sign-in state.
 */
public class AccountItem {
    public final String id;
    public final String description;
    public final String email;
    public final Drawable icon;
    public final AuthState state;

    public AccountItem(String id, String description, String email, Drawable icon, AuthState state) {
        this.id = id;
        this.description = description;
        this.email = email;
        this.icon = icon;
        this.state = state == null ? AuthState.UNDEFINED : state;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public Drawable getIcon() {
        return icon;
    }

    public AuthState getState() {
        return state;
    }
}
