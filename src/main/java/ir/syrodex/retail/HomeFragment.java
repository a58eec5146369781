/*
 * Builds the home screen from GlobalVariables.mainPageParts. onCreateView sizes a banner WebView
 * to the device width and calls FillParts, which hands the banner image URLs to an
 * ImageCacheManager and starts a one-second poll. Once the cache reports finished, the poll points
 * each banner at its cached file and loads the slider HTML into the banner. FillParts also appends
 * one view per category slider, then one per product slider, to the scroll layout. An htmlId of 0
 * gives a native horizontal list; any other id gives a WebView showing the server's HTML block for
 * that id.
 */
package ir.syrodex.retail;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.syrodex.retail.adapter.ImageSliderManager;
import ir.syrodex.retail.customcontrol.CatsHorizentalList;
import ir.syrodex.retail.customcontrol.IncludeHelper;
import ir.syrodex.retail.customcontrol.ProductHorizentalList;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.ImageCacheManager;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;
import ir.syrodex.retail.model.CatsSlider;
import ir.syrodex.retail.model.MainPageParts;
import ir.syrodex.retail.model.ProductSlider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private ArrayList<Bitmap> bannerImageList = new ArrayList<Bitmap>();
    private Context rootContext;
    private RelativeLayout imagesRelativeLayout;
    private Typeface typeface, typefacefancy;
    private LinearLayout linearLayout_fragmenthomeInScrollView;
    private ImageSliderManager imageSlider = new ImageSliderManager(bannerImageList);
    /**
     * Shared by FillParts, which starts the downloads, and mUpdateImageShow, which waits on
     * isFinish and turns the same links into cache file names.
     */
    private ImageCacheManager icm = new ImageCacheManager();
    /**
     * Created in FillParts before the first post; mUpdateImageShow re-posts on it until the images
     * are ready.
     */
    private Handler handlerForImageShow;

    private WebView webViewBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //region International things
        // Inflate the layout for this fragment
        View HomeDisplay = inflater.inflate(R.layout.fragment_home, container,
                false);
        rootContext = HomeDisplay.getContext();

        webViewBanner = HomeDisplay.findViewById(
                R.id.webViewBanner);
        linearLayout_fragmenthomeInScrollView = HomeDisplay.findViewById(R.id.linearLayout_fragmenthomeInScrollView);
        typeface = Typeface.createFromAsset(rootContext.getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(rootContext.getAssets(),
                "customfontfancy.ttf");

        // The later setBuiltInZoomControls(false) overrides this call, so the banner ends with
        // zoom controls off.
        webViewBanner.getSettings().setBuiltInZoomControls(true);
        webViewBanner.getSettings().setJavaScriptEnabled(true);
        webViewBanner.getSettings().setBuiltInZoomControls(false);
        webViewBanner.getSettings().setLoadsImagesAutomatically(true);
        // Links that Lib.WebViewLinkClicker claims are handled by the app and the banner does not
        // navigate; any other URL gets the default WebViewClient handling.
        webViewBanner.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Lib.WebViewLinkClicker(rootContext, url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Banner height keeps the 478x182 aspect ratio of the device width
        int DeviceWidth = getDeviceWidth(rootContext);
        // Example: a 1080-pixel-wide screen gives 182 * 1080 / 478 = 196560 / 478 = 411 pixels.
        // Multiplying first matters, because 182 / 478 alone is 0 in integer division.
        int MyDpToPixel = 182 * DeviceWidth / 478;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, MyDpToPixel);
        webViewBanner.setLayoutParams(params);

        // Must come after webViewBanner and the scroll layout are found, since FillParts loads
        // into the one and appends to the other.
        FillParts(GlobalVariables.mainPageParts);

        new IncludeHelper(HomeDisplay, rootContext, typeface);
        //endregion
        return HomeDisplay;
    }

    /**
     * Linear scan that returns the first Cat whose category_id equals categoryId; with no match it
     * returns a new empty Cat, never null. Example: ids 5 and 9 with categoryId 9 return the
     * second, and categoryId 7 returns a fresh Cat.
     */
    private Cat findCatById(CatList cats, String categoryId) {
        for (int i = 0; i < cats.size(); i++) {
            if (cats.get(i).getCategory_id().equals(categoryId)) {
                return cats.get(i);
            }
        }
        Cat mCat = new Cat();
        return mCat;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Waits until the banner images are cached, then shows the slider
    private Runnable mUpdateImageShow = new Runnable() {
        public void run() {
            // A fragment that has left its activity can show nothing: the polling ends.
            if (!isAdded())
                return;
            if (icm.isFinish()) {
                // Read again from GlobalVariables at run time; onCreateView passed this same field
                // to FillParts.
                MainPageParts mainPageParts = GlobalVariables.mainPageParts;

                //region LoadLocalSliderImage
                String root = Environment.getExternalStorageDirectory()
                        .getAbsolutePath().toString();

                // These match the 478 by 160 size that FillParts requests, so the URL built below
                // is the same string.
                String whWidth = "478";
                String whHeight = "160";

                List<String> LocalImagePathList = new ArrayList<String>();
                for (int m = 0; m < mainPageParts.getBanners().size(); m++) {
                    String ImageCode = mainPageParts.getBanners().get(m)
                            .getImage();
                    // Rebuilds, character for character, the URL that FillParts passed to
                    // icm.downloadImages, then maps it through icm.convertLinkToFileURL to a .jph
                    // file name in the cache folder on external storage. Changing the size or
                    // format on one side only makes the two strings differ.
                    String LocalUrl = getString(R.string.BaseURL)
                            + JsonDownloader.getImagePreLink
                            + Lib.ConvertUrlToBase64(ImageCode)
                            + "&width=" + whWidth + "&height=" + whHeight;
                    LocalUrl = "file://" + root + "/" + FileManager.FolderName
                            + "/cache/" + icm.convertLinkToFileURL(LocalUrl) + ".jph";
                    mainPageParts.getBanners().get(m).setImagefulllink(LocalUrl);
                    Log.d("HomeFragment_FillParts", LocalUrl);

                    LocalImagePathList.add(LocalUrl);
                }
                //endregion
                String WebHtml = ImageSliderManager.getSliderHTML(rootContext, mainPageParts.getBanners(), "1300", "500");

                // The asset base URL makes relative paths in the slider HTML resolve inside the
                // app's sliderHtml asset folder.
                webViewBanner.loadDataWithBaseURL("file:///android_asset/sliderHtml/", WebHtml, "text/html", "UTF-8", null);
                // Ends the poll. While the cache is unfinished and the fragment is attached, the
                // else branch re-posts every 1000 ms without limit.
                handlerForImageShow.removeCallbacks(mUpdateImageShow);
            } else {
                handlerForImageShow.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Everything runs inside one try. An exception part way through stops appending the remaining
     * sliders and is only logged, and views already added stay.
     */
    private void FillParts(MainPageParts mainPageParts) {
        try {

            //region LoadPublicSliderImage
            String whWidth = "478";
            String whHeight = "160";

            List<String> OnlineImagePathList = new ArrayList<String>();
            for (int k = 0; k < mainPageParts.getBanners().size(); k++) {
                String ImageCode = mainPageParts.getBanners().get(k)
                        .getImage();
                String OnlineUrl = getString(R.string.BaseURL)
                        + JsonDownloader.getImagePreLink
                        + Lib.ConvertUrlToBase64(ImageCode)
                        + "&width=" + whWidth + "&height=" + whHeight;

                OnlineImagePathList.add(OnlineUrl);
            }

            // Downloads start before the poll is posted, so the first isFinish check comes one
            // second later.
            icm.downloadImages(OnlineImagePathList);
            handlerForImageShow = new Handler();
            handlerForImageShow.postDelayed(mUpdateImageShow, 1000);
            //endregion

            List<CatsSlider> cat = mainPageParts.getCats();

            for (int r = 0; r < cat.size(); r++) {

                CatsSlider cats = cat.get(r);
                // htmlId 0 selects a native list; any other value is sent to the server as
                // htmlcode and shown in a WebView.
                if (cats.getHtmlId() == 0) {
                    linearLayout_fragmenthomeInScrollView.addView(this.getCatListElement(cats));
                } else {
                    linearLayout_fragmenthomeInScrollView.addView(this.getCHTMLElement(cats));
                }
            }


            // Product sliders are appended after all category sliders in the scroll layout.
            List<ProductSlider> Product = mainPageParts.getSliderList();


            for (int i = 0; i < Product.size(); i++) {
                ProductSlider mProductSlider = Product.get(i);
                if (mProductSlider.getHtmlId() == 0) {
                    linearLayout_fragmenthomeInScrollView.addView(this.getProductListElement(mProductSlider));
                } else {
                    linearLayout_fragmenthomeInScrollView.addView(this.getHTMLElement(mProductSlider));
                }

            }
        } catch (Exception ex) {
            Log.d("sss", ex.getMessage());
        }

    }

    private ProductHorizentalList getProductListElement(ProductSlider mProductSlider) {

        ProductHorizentalList mproductlist = new ProductHorizentalList(rootContext);

        mproductlist.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mproductlist.setProductSlider(mProductSlider);

        return mproductlist;
    }

    private CatsHorizentalList getCatListElement(CatsSlider cats) {
        CatsHorizentalList catshorizentallist = new CatsHorizentalList(rootContext);
        catshorizentallist.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        catshorizentallist.setCatSlider(cats);
        return catshorizentallist;
    }

    /**
     * Same as getCHTMLElement except for the parameter type; both read only getHtmlId from it.
     */
    private LinearLayout getHTMLElement(ProductSlider mCatListBox) {
        LinearLayout RootLayout = new LinearLayout(rootContext);
        RootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ) );

        RootLayout.setOrientation(RootLayout.VERTICAL);

        WebView wv = new WebView(rootContext);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.setWebViewClient(new WebViewClient());

        wv.setWebChromeClient(new WebChromeClient());
        // The current time as day, month, year and 12-hour clock time down to the second, so loads
        // a second or more apart get different URLs.
        String cacheApi = (String) DateFormat.format("ddMMyyyyhhmmss",
                new Date());
        // Example: htmlId 3 on a 1080-pixel-wide screen yields route=page/gethtml&htmlcode=3,
        // followed by the shared background colour, screenwidth1=1080 and the timestamp.
        String webHtmlURL =
                getString(R.string.BaseURL)
                        + "api/" + JsonDownloader.APIVer + "/index.php?route=page/gethtml&htmlcode="
                        + mCatListBox.getHtmlId()
                        + "&bgcolor=" + GlobalVariables.Color_ActivityBg
                        + "&screenwidth1=" + getDeviceWidthInPixel(rootContext)
                        + "&cache=" + cacheApi;
        Log.d("HomeFragment", "webHtmlURL: " + webHtmlURL);

        wv.loadUrl(webHtmlURL);
        // Replaces the plain client set before loadUrl, so link taps in the loaded page go through
        // Lib.WebViewLinkClicker.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Lib.WebViewLinkClicker(rootContext, url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        RootLayout.addView(wv);
        return RootLayout;
    }

    /**
     * Counterpart of getHTMLElement for category sliders, with the same settings, URL and link
     * handling.
     */
    private LinearLayout getCHTMLElement(CatsSlider mCatListBox) {
        LinearLayout RootLayout = new LinearLayout(rootContext);
        RootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ) );

        RootLayout.setOrientation(RootLayout.VERTICAL);

        WebView wv = new WebView(rootContext);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.setWebViewClient(new WebViewClient());

        wv.setWebChromeClient(new WebChromeClient());
        String cacheApi = (String) DateFormat.format("ddMMyyyyhhmmss",
                new Date());
        String webHtmlURL =
                getString(R.string.BaseURL)
                        + "api/" + JsonDownloader.APIVer + "/index.php?route=page/gethtml&htmlcode="
                        + mCatListBox.getHtmlId()
                        + "&bgcolor=" + GlobalVariables.Color_ActivityBg
                        + "&screenwidth1=" + getDeviceWidthInPixel(rootContext)
                        + "&cache=" + cacheApi;
        Log.d("HomeFragment", "webHtmlURL: " + webHtmlURL);

        wv.loadUrl(webHtmlURL);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Lib.WebViewLinkClicker(rootContext, url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        RootLayout.addView(wv);
        return RootLayout;
    }


    /**
     * Width of the default display in pixels, read through Display.getWidth; getDeviceWidthInPixel
     * reads the same width through Display.getSize.
     */
    public int getDeviceWidth(Context context) {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }

    public int getDeviceWidthInPixel(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
