/*
 * Manages the on-disk image cache in the cache subfolder. Constructing one trims that folder to 20
 * MB. downloadImages starts a DownloadAndSaveImage for each link whose file is missing, and
 * isFinish reports whether every recorded task is done. A link's file name is MD5 of its Base64
 * text plus .jph, so the same link always maps to the same file.
 */
package ir.syrodex.retail.infrastructure;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ImageCacheManager {
  private List<String> ImageLinks=new ArrayList<String>();
  private List<DownloadAndSaveImage> taskArray=new ArrayList<DownloadAndSaveImage>();
  
  public ImageCacheManager() {
    long Max_CacheCapacity_Byte = 20L * 1024 * 1024;//20MByte
    String filesPath = Environment.getExternalStorageDirectory() + "/" + FileManager.FolderName + "/cache/";
    File dir = new File(filesPath);
    File files[] = dir.listFiles();
    if (files == null) files = new File[0];
    long size = 0;
    for (File file : files) {
      if (file.isFile()) {
        size += file.length();
      }
    }
    Log.d("ImageCacheManager", "cache directory size: " + String.valueOf(size));
    if (size > Max_CacheCapacity_Byte) {
      Log.d("ImageCacheManager", "clear cache started");
      // oldest files first
      Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
              return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
            }
          });
      for (File file : files) {
        Log.d("ImageCacheManager", "File: " + file.getName() + " Last Modified:" + new Date(file.lastModified()));
      }
      for (File file : files) {
        // Deletes from the oldest until the running total is at or below the limit: 25 MB with
        // oldest files of 3 and 4 MB deletes both and stops at 18 MB.
        if (size>Max_CacheCapacity_Byte){
          size=size-file.length();
          file.delete();
        }
      }
    }

  }
  
  public void downloadImages(List<String> ImagesLink){
    ImageLinks=ImagesLink;
    for (int i=0; i<ImageLinks.size();i++){
      DownloadAndSaveImage download=new DownloadAndSaveImage();
      String ImgURL=convertLinkToFileURL(ImageLinks.get(i));
      if (!FileManager.CheckExist("cache/"+ImgURL+".jph")){
        download.execute(ImageLinks.get(i),"cache/"+ImgURL+".jph");
      }else{
        // A link already on disk still gets a task, marked finished, so taskArray holds one entry
        // per link.
        download.setIsFinish(true);
      }
      // taskArray is never cleared, so tasks from earlier calls on this instance also count in
      // isFinish.
      taskArray.add(download);
    }
    
  }
  
  public String convertLinkToFileURL(String Link){
    try {
      String strNewURL =Base64.encodeToString(Link.getBytes("UTF-8"), Base64.DEFAULT).trim().replace("\n", "").replace("\r", "");
      
      return Lib.MD5(strNewURL); 
    } catch (Exception e) {
      Log.d("ImageCacheManager_E1", e.getMessage());
    }
    // On failure the name is empty, giving the path cache/.jph for that link.
    return  "";
  }
  
  public Boolean isFinish(){
    // An empty task list reports true.
    Boolean Result=true;
    for (DownloadAndSaveImage item:taskArray){
      if (!item.getIsFinish()){
        Result=false;
      }
    }
    Log.d("ImageCacheManager", "isFinish:"+Result);
    return Result;
  }
}
