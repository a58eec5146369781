/*
 * Fetches product images as Bitmaps and keeps up to 30 of them in memory, keyed by a Base64 form
 * of the URL. doDownloadPic is the entry point: URLs without .jpg get the launcher icon, and the
 * rest go through downloadFile. downloadFile checks the cache before opening an HTTP connection
 * and caches each decoded result. Counter rises once per call whatever the outcome.
 */
package ir.syrodex.retail.infrastructure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import ir.syrodex.retail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownloadImg {
  
  /**
   * Holds key strings mapped to Bitmaps; ImgCacheKeys records the same keys in insertion order so
   * the oldest can be evicted.
   */
  static public Hashtable ImgCache=new Hashtable();
  
  public static List<String> ImgCacheKeys=new ArrayList<String>();
  
  public static void setImgCache(String strURL,Bitmap img){
    try {
      // Base64.DEFAULT breaks lines every 76 characters, so newlines are stripped to give one key
      // per URL; getImgCache repeats this recipe and the two must match. Null images and already
      // cached keys are ignored, so re-caching a URL keeps its eviction position.
      String strKey=Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT).trim().replace("\n", "").replace("\r", "");
      if (!ImgCache.containsKey(strKey)){
        if (img!=null){
          ImgCache.put(strKey, img);
          ImgCacheKeys.add(strKey);
          // evict the oldest entry once more than 30 images are cached
          if (ImgCache.size()>30){
            // With 31 entries, index 0 is the first key inserted; removing it from both structures
            // leaves 30.
            ImgCache.remove(ImgCacheKeys.get(0));
            ImgCacheKeys.remove(0);
          }
        }
      }
    } catch (Exception e) {}
    
  }
  
  public static Bitmap getImgCache(String strURL){
    try {
      String strKey=Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT).trim().replace("\n", "").replace("\r", "");
      if (ImgCache.containsKey(strKey)){
        return (Bitmap)ImgCache.get(strKey);
      }else{
        return null;
      }
    } catch (Exception e) {}
    
    return null;
  }
  
  public static String URLEncoder(String URL){
    return URL;

  }

  public static Integer Counter=0;
  public static Bitmap downloadFile(String fileUrl){
    Bitmap img=null;
    String strNewURL =URLEncoder(fileUrl);
    // The cache is keyed by this https form, so the http and https spellings of one address share
    // an entry.
    strNewURL=strNewURL.replace("http://","https://");

    InputStream is=null;
    
    Boolean IsValid=true;
    URL myfileUrl =null;
    try {
      myfileUrl = new URL(strNewURL);
    } catch (Exception e) {
      IsValid=false;
    }
    if (IsValid){
      Bitmap cached=getImgCache(strNewURL);
      if (cached!=null){
        img=cached;
      }else{
        try {
          HttpURLConnection conn= (HttpURLConnection)myfileUrl.openConnection();
          conn.setDoInput(true);
          conn.connect();
  
          conn.getContentLength();
  
          is = conn.getInputStream();
          
          // decodeStream yields null for data it cannot decode, and setImgCache then stores
          // nothing.
          img = BitmapFactory.decodeStream(is);
          is.close();
  
          setImgCache(strNewURL, img);
          
          
          
        } catch (IOException e) {
          img=null;
  
  
        } catch (Exception e) {
          e.printStackTrace();
        
        }
      }
    }
    
    
    Counter++;
        
    return img;
  }
  
  
  public static Bitmap doDownloadPic(Context context,String strImgURL){
    Bitmap Result=null;
    // The placeholder is cached under the URL exactly as given, not under its https form.
    if (!strImgURL.contains(".jpg")){
      Result=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
      setImgCache(strImgURL, Result);
      Counter++;
      
      return Result;
    }else{
      try{
        Result=downloadFile(strImgURL);
      }catch(Exception ex){
      }
      
      return Result;
    }
    
  }
  
  public static void savePicToSD(String strImgURL,String strFileName){
    DownloadAndSaveImage obj=new DownloadAndSaveImage();
    // Returns at once; the task object is not kept, so completion cannot be observed from here.
    obj.execute(strImgURL,strFileName);    
  }
  
  
 
  
  public static Bitmap loadPicFromSD(String strFileName){
    
    Bitmap Result=null;
    try {
      if (FileManager.CheckExist(strFileName)){
        Result=loadImageFromStorage(strFileName);
        
      }
      
    } catch (Exception e) {
      
    }
    
    return Result;
    
  }
  
  
  private static Bitmap loadImageFromStorage(String path){
    Bitmap Result=null;
    try {
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      File objFile=new File(objDir,path);
      FileInputStream in=new FileInputStream(objFile);
      Result=BitmapFactory.decodeStream(in);
      in.close();
    }
    catch (IOException e) 
    {
      e.printStackTrace();
    }
    return Result;

  }
  
}
