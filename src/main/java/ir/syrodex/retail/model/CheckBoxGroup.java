/*
 * A list of CheckBox widgets sharing one string Tag, which starts empty instead of null.
 */
package ir.syrodex.retail.model;

import android.widget.CheckBox;

import java.util.ArrayList;

public class CheckBoxGroup extends ArrayList<CheckBox> {
    private String Tag;

    public CheckBoxGroup() {
        Tag = "";
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

}
