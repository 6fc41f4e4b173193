package unnamed;

import java.util.ArrayList;

/** Class used to keep track of requested items from the fetch command */
public class FetchItemList extends ArrayList<FetchItemList.FetchItem>
{
    public static final long serialVersionUID = -5520076119120964166L;

    /**
     * Items a fetch can request. The list keeps insertion order and allows duplicates.
     */
    public static enum FetchItem 
    {
        FLAGS,
        ENVELOPE,
        STRUCTURE,
        BODY_SANE,
        BODY,
        BODY_PUSH_PREVIEW
    } 
}
