/*
 * Holds one boolean flag, which stays false until setEnabled changes it.
 */
package unnamed;

public class Toggle
{
    private boolean enabled = false;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
