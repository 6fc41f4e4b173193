package unnamed;

/**
 * An entry of a folder list: the folder it stands for, with the name and special-folder mark of
 * FolderInfo (ChangeTimer logs the name when the user switches to it).
 */
public class FolderListItem extends FolderInfo {
}
