/*
 * Rebuilds the list from a top-level JSON array, one Banner per object with id, link and image,
 * passing the image through DownloadImg.URLEncoder; imagefulllink is left empty.
 */
package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.DownloadImg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerList extends ArrayList<Banner> {

    public void Import(String Data) {

        // A parse error partway through keeps the banners added before it and only prints a stack
        // trace.
        this.clear();

        try {
            JSONArray jsonArray = new JSONArray(Data);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectRow = jsonArray.getJSONObject(i);

                Banner banner = new Banner();
                banner.setBanner_image_id(jsonObjectRow.getString("banner_image_id"));
                banner.setLink(jsonObjectRow.getString("link"));
                banner.setImage(DownloadImg.URLEncoder(jsonObjectRow.getString("image")));

                this.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
