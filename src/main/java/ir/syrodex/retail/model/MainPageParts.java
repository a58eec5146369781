/*
 * Parses the main-page response into a banner list, category sliders and product sliders. It also
 * copies the theme colors, the splash image, the share-message texts and the raw category array
 * into GlobalVariables for the rest of the app. Import must run before the getters, which return
 * null until it has assigned their fields. setColors also passes the splash color to
 * FileManager.Write.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageParts {

    private BannerList banners;
    private List<ProductSlider> sliderList;
    private List<CatsSlider> catsSliders;


    public void Import(String s){
        JSONObject jsonResponse;
        JSONArray slides;
        JSONArray mods;
        JSONArray catsModule;
        JSONArray cats;
        try {
            // All four arrays are fetched before any state changes, so a missing banners, modules,
            // cats or CatsModule key throws here and leaves the globals and fields untouched.
            jsonResponse = new JSONObject(s);
            slides = jsonResponse.getJSONArray("banners");
            mods = jsonResponse.getJSONArray("modules");
            cats = jsonResponse.getJSONArray("cats");
            catsModule = jsonResponse.getJSONArray("CatsModule");


            JSONObject colors = jsonResponse.getJSONObject("colors");
            // setColors catches its own JSONException, so a missing color key stops only the
            // remaining colors, and parsing here continues.
            setColors(colors);

            GlobalVariables.SplashImage = jsonResponse.getString("splashimage");
            GlobalVariables.SendToFriends_Message = jsonResponse.getString("sendtofriends");
            GlobalVariables.SendToFriends_Message_Desc = jsonResponse.getString("sendtofriends_desc");


            banners = new BannerList();
            banners.Import(slides.toString());

            catsSliders = new ArrayList<CatsSlider>();
            sliderList = new ArrayList<ProductSlider>();

            // If a later entry fails to parse, the error is caught below and these lists keep only
            // the entries built so far.
            for (int i=0;i<catsModule.length();i++) {
                CatsSlider catsSlider = new CatsSlider();
                catsSlider.Import(catsModule.get(i).toString());
                catsSliders.add(catsSlider);
            }
            for (int i=0;i<mods.length();i++){
                ProductSlider productSlider = new ProductSlider();
                productSlider.Import(mods.get(i).toString());
                sliderList.add(productSlider);
            }
            // The category array is stored as its raw JSON text, not parsed into objects here.
            GlobalVariables.CatListJson = cats.toString();


        } catch (JSONException e) {
            Log.d("MainPageParts_Import",e.getMessage());
        }
    }


    public List<ProductSlider> getSliderList(){
        return sliderList;
    }

    public BannerList getBanners() {
        return banners;
    }

    public List<CatsSlider> getCats() {
        return catsSliders;
    }


    public void setBanners(BannerList banners) {
        this.banners = banners;
    }

    private void setColors(JSONObject colors) {
        try {
            GlobalVariables.Color_ActionBarBg = colors.getString("actionbar");
            GlobalVariables.Color_SplashStart = colors.getString("splash");
            // The start and end splash colors both take the single splash value.
            GlobalVariables.Color_SplashEnd = colors.getString("splash");
            GlobalVariables.Color_ButtonFooter = colors.getString("buttonfooter");
            GlobalVariables.Color_ButtonInPage = colors.getString("buttoninpage");
            GlobalVariables.Color_Loading = colors.getString("loading");
            GlobalVariables.Color_ActivityBg = colors.getString("activitybg");
            GlobalVariables.Color_ButtonHeader = colors.getString("buttonheader");
            GlobalVariables.Color_TableHeader = colors.getString("tableheader");

            // This runs only after every color key was read, since any missing key jumps to the
            // catch first.
            FileManager.Write("splashcolor",GlobalVariables.Color_SplashStart);
        } catch (JSONException e) {
            Log.d("MainPageParts_setColors", e.getMessage());
        }
    }
}
