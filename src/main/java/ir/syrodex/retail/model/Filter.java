/*
 * Holds a filter id and its display name; both start as null, unlike the model classes here that
 * default to empty strings.
 */
package ir.syrodex.retail.model;

public class Filter {

    private String FilterID;
    private String Name;

    public String getFilterID() {
        return FilterID;
    }

    public void setFilterID(String filterID) {
        FilterID = filterID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
