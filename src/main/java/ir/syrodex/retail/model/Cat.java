/*
 * Holds one category: its id, image, parent id, name and parent name, each starting as an empty
 * string.
 */
package ir.syrodex.retail.model;

public class Cat {
    private String category_id="";
    private String image="";
    /**
     * Links this category to another Cat's category_id, kept as text just as the JSON gives it.
     */
    private String parent_id="";
    private String name="";
    private String parent_name="";

    public Cat() {
    }

    /**
     * Leaves image and parent_name empty; CatList.Import never sets parent_name either, so only a
     * call to setParent_name fills it.
     */
    public Cat(String category_id, String name, String parent_id) {
        this.category_id = category_id;
        this.name = name;
        this.parent_id = parent_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getImage() {
        return image;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }
}
