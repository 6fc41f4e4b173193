package unnamed;

/**
 * An entry of the account lists: a real account or the unified one. Identified by its uuid,
 * shown under its description.
 */
public interface BaseAccount {

    String getUuid();

    String getEmail();

    String getDescription();

    void setDescription(String description);
}
