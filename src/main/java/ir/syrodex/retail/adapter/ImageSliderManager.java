/*
 * Keeps a list of bitmaps with a wrapping cursor, and separately builds slider pages as HTML
 * strings. The static getSliderHTML variants turn images into div and img markup, load an HTML
 * template from the app's assets and fill its %%%img%%%, %%%width%%% and %%%height%%%
 * placeholders. The full-screen variant emits JavaScript-style image objects instead and also
 * fills margin-top and index. The cursor methods and the HTML builders share no state.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import ir.syrodex.retail.model.BannerList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ImageSliderManager {
	private ArrayList<Bitmap> myImageList = new ArrayList<Bitmap>();
	private int CurrentIndex = 0; 
	
	public ImageSliderManager(ArrayList<Bitmap> ImageList)
	{
		this.myImageList = ImageList;
	}
	
	public void goNext()
	{
		// Steps the index down, wrapping from 0 to the last position; with 4 images, index 0 goes
		// to 3.
		if (CurrentIndex > 0)
			CurrentIndex--;
		else
			CurrentIndex = (myImageList.size() -1);
	}
	
	public void goPrevious()
	{
		// Steps the index up, wrapping from the last position back to 0.
		if (CurrentIndex < (myImageList.size() -1))
			CurrentIndex++;
		else
			CurrentIndex = 0;
	}
	
	public Bitmap getBitmap()  
	{
		// An empty list yields null instead of an index exception.
		return myImageList.size() == 0 ? null : myImageList.get(CurrentIndex);
	}

	public static String getSliderHTML(Context context, BannerList imageList,String width,String height)
	{
		
		String imageReplacementHTML = "";
		for (int i =0 ; i < imageList.size() ; i++) {
			String lnk = imageList.get(i).getLink();
				imageReplacementHTML += ("<div>");
			// A banner is wrapped in an anchor only when its link is non-empty; otherwise the
			// image has no link.
			if (!lnk.equals(""))
				imageReplacementHTML += ("<a href='" + imageList.get(i).getLink() + "'>");
			imageReplacementHTML += ("<img data-u='image' src='" + imageList.get(i).getImagefulllink() + "' />");
			if (!lnk.equals(""))
				imageReplacementHTML += ("</a>");
			imageReplacementHTML += ("</div>");
		}

		// Load the slider template from assets
		StringBuilder buf=new StringBuilder();
		BufferedReader in =null;
		
		try
		{
			in = new BufferedReader(new InputStreamReader(context.getAssets().open("sliderHtml/standard.html")));

			String str;
			// The template is read line by line with the newlines put back; if opening or reading
			// fails, the error is only logged and the placeholders are applied to whatever was
			// read, possibly nothing.
			while ((str = in.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
		}
		catch (IOException ex)
		{
			Log.d("HTMLReultError",ex.getMessage());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex1) {
					Log.d("HTMLReultError1",ex1.getMessage());
				}

			}
		}
		String f = buf.toString();
		// String.replace substitutes every occurrence of the placeholder, not just the first.
		f = f.replace("%%%img%%%", imageReplacementHTML);
		f = f.replace("%%%width%%%", width);
		f = f.replace("%%%height%%%", height);
		return f;			
	}

	public static String getSliderHTML(Context context, List<String> imageList,String width,String height)
	{

		String imageReplacementHTML = "";
		for (int i =0 ; i < imageList.size() ; i++) {
			imageReplacementHTML += ("<div>");
			imageReplacementHTML += ("<a href='op://" + String.valueOf(i) +"'>");
			imageReplacementHTML += ("<img data-u='image' src='" + imageList.get(i) + "' />");
			imageReplacementHTML += ("</a>");
			imageReplacementHTML += ("</div>");
		}

		// Load the slider template from assets
		StringBuilder buf=new StringBuilder();
		BufferedReader in =null;

		try
		{
			in = new BufferedReader(new InputStreamReader(context.getAssets().open("sliderHtml/standard.html")));

			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
		}
		catch (IOException ex)
		{
			Log.d("HTMLReultError",ex.getMessage());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex1) {
					Log.d("HTMLReultError1",ex1.getMessage());
				}

			}
		}
		String f = buf.toString();
		f = f.replace("%%%img%%%", imageReplacementHTML);
		f = f.replace("%%%width%%%", width);
		f = f.replace("%%%height%%%", height);
		return f;
	}

	public int getDrawable()
	{
		return 0;
	}


	public static String getSliderHTMLFullScreen(Context context, List<String> imageList,String width,String height, String marginTop, String Index)
	{
		String imageReplacementHTML = "";
		for (int i =0 ; i < imageList.size() ; i++)
		{
			// Every image gets a fixed 500 by 500 size, and every object ends with a comma, the
			// last one included.
			imageReplacementHTML += ("{src: '" + imageList.get(i) + "',w: 500,h: 500},");
		}

		// Load the full screen slider template from assets
		StringBuilder buf=new StringBuilder();
		BufferedReader in =null;

		try
		{
			in = new BufferedReader(new InputStreamReader(context.getAssets().open("sliderHtml/standardFullScreen.html")));

			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
		}
		catch (IOException ex)
		{
			Log.d("HTMLReultError",ex.getMessage());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex1) {
					Log.d("HTMLReultError1",ex1.getMessage());
				}

			}
		}
		String f = buf.toString();
		f = f.replace("%%%img%%%", imageReplacementHTML);
		f = f.replace("%%%width%%%", width);
		f = f.replace("%%%height%%%", height);
		// marginTop and Index are inserted as the strings given, with no conversion.
		f = f.replace("%%%margintop%%%", marginTop);
		f = f.replace("%%%index%%%", Index);
		return f;
	}
}
