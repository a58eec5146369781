/*
 * Describes one category slider: its categories plus a title, name, count, html id and timer,
 * which Import fills from a JSON object. Import hands the "list" array back to CatList.Import as
 * text, so these categories are parsed the same way as everywhere else.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatsSlider {
    private CatList catList = new CatList();
    private String title = "";
    private String name = "";
    /**
     * Stays 10 until the constructor or Import supplies a count.
     */
    private Integer catCount = 10;
    private Integer htmlId = 0;
    private Long timer = 0l;

    public CatsSlider() {
    }

    public CatsSlider(CatList catList, String title, Integer catCount) {
        setCatList(catList);
        setTitle(title);
        setCatCount(catCount);
    }

    public CatList getCatList() {
        return catList;
    }

    public String getTitle() {
        return title;
    }

    public Integer getCatCount() {
        return catCount;
    }

    public void setCatList(CatList catList) {
        this.catList = catList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCatCount(Integer catCount) {
        this.catCount = catCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHtmlId() {
        return htmlId;
    }

    public void setHtmlId(Integer htmlId) {
        this.htmlId = htmlId;
    }

    public Long getTimer() {
        return timer;
    }

    public void setTimer(Long timer) {
        this.timer = timer;
    }

    public void Import(String Data) {

        try {
            JSONObject jsonResult = new JSONObject(Data);
            JSONArray jsonArray = jsonResult.getJSONArray("list");
            String name = jsonResult.getString("name");
            String title = jsonResult.getString("title");
            String count = jsonResult.getString("count");
            String htmlId = jsonResult.getString("htmlid");
            // All six keys are read before any field changes, so a missing key leaves this slider
            // as it was.
            String timer = jsonResult.getString("timer");

            CatList list = new CatList();
            list.Import(jsonArray.toString());

            this.setCatList(list);
            this.setTitle(title);
            // count, htmlid and timer must be numeric text; a non-numeric value throws
            // NumberFormatException out of Import after the list and title have already been
            // replaced.
            this.setCatCount(Integer.valueOf(count));
            this.setHtmlId(Integer.valueOf(htmlId));
            this.setName(name);
            this.setTimer(Long.valueOf(timer));

        } catch (JSONException ex) {
            Log.d("ProductSlider_Import_Error", ex.getMessage());
        }
    }
}
