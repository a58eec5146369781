package ir.syrodex.retail.model;

/**
 * One row of the navigation drawer: a title, an icon resource (0 for none) and an optional counter.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private boolean isCounterVisible = false;
    private String count = "0";

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public String getCount() {
        return count;
    }
}
