package unnamed;

import java.io.Serializable;

/**
 * The tab settings handed to the tabbed screen in its start intent: which tab shows first and how
 * many tabs the screen holds.
 */
public class TabOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int selectedTab;
    private final int tabCount;

    public TabOptions(int selectedTab, int tabCount) {
        this.selectedTab = selectedTab;
        this.tabCount = tabCount;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int getTabCount() {
        return tabCount;
    }
}
