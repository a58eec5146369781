/*
 * Background task that downloads the URL in its first argument and copies the bytes, 1 KB at a
 * time, to the file named by its second argument inside the app's external storage folder.
 * isFinish becomes true when the copy ends, whether it succeeded or threw. Callers such as
 * ImageCacheManager poll getIsFinish, so it tells them the task stopped, not that the file is
 * complete.
 */
package ir.syrodex.retail.infrastructure;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAndSaveImage extends AsyncTask<String, Integer, Long> {
  private Boolean isFinish = false;
  String strFolderName;

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    
  }

  @Override
  protected Long doInBackground(String... aurl) {
    
    
    try {
      
      URL url = new URL(aurl[0]);
      URLConnection connection = url.openConnection();
      connection.connect();
      String strFileName=aurl[1];
      connection.getContentLength();
      
      
      String folderPath=Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/";
      File objFile=new File(folderPath);
      if (!objFile.exists()) {
        // mkdir creates only this one folder. A name such as cache/x.jph needs the cache subfolder
        // to exist already (FileManager.Read creates it); otherwise FileOutputStream throws and
        // the catch marks the task finished.
        objFile.mkdir();
      }

      
      InputStream input = new BufferedInputStream(url.openStream());
      OutputStream output = new FileOutputStream(folderPath+strFileName);
      
      byte data[] = new byte[1024];       

      int count; 
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
      }

      output.flush();
      output.close();
      input.close();
      
      isFinish=true;
      
    }
    catch (Exception e) {
      isFinish=true;
    }
    return null;

  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    
  }

  // Not an override of onPostExecute(Long); only called if invoked directly
  protected void onPostExecute(String result) {
    isFinish=true;
    }

  public Boolean getIsFinish() {
    return isFinish;
  }

  public void setIsFinish(Boolean isFinish) {
    this.isFinish = isFinish;
  }
  
  
}
