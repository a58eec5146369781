/*
 * Data holder for one banner: its id, link target, image and full image link. Every field starts
 * as an empty string, so the getters return "" rather than null until a setter stores something
 * else.
 */
package ir.syrodex.retail.model;

public class Banner {
    private String banner_image_id="";
    private String link="";
    private String image="";
    private String imagefulllink="";


    public String getBanner_image_id() {
        return banner_image_id;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public void setBanner_image_id(String banner_image_id) {
        this.banner_image_id = banner_image_id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagefulllink() {
        return imagefulllink;
    }

    public void setImagefulllink(String imagefulllink) {
        this.imagefulllink = imagefulllink;
    }
}
