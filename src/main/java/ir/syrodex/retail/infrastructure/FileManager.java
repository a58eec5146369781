/*
 * Reads, writes and deletes files inside one folder, named by FolderName, at the root of external
 * storage. Text passes through MCrypt: Write stores encrypt(Content) and Read returns decrypt of
 * the file text, while the byte[] Write and ReadByte copy bytes unchanged. All methods but the two
 * checks create the folder if it is missing. Read, both Writes and ReadByte also create an empty
 * target file, so reading an absent name leaves an empty file behind. Exceptions are caught and
 * printed, and callers get the default result.
 */
package ir.syrodex.retail.infrastructure;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileManager {
  /**
   * Every storage path built in DownloadImg, DownloadAndSaveImage, ImageCacheManager and this
   * class starts with this name, so changing it leaves previously stored files unreachable.
   */
  public static String FolderName="MrGhasabRetailAppV28";
  
  public static void Write(String Filename, String Content){
    try{
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      File objFile = new File(objDir,Filename);
      
      String filePath = objFile.getAbsolutePath();

      try {
        if (!objFile.exists()){
          // Opening in append mode and closing at once creates an empty file without altering an
          // existing one.
          FileOutputStream fos = new FileOutputStream(filePath,true);
          fos.close();
        }
        
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }   
      
      String strContent=new MCrypt().encrypt(Content);
      
      // FileWriter without the append flag truncates, so the new text replaces the whole file.
      BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
      writer.write(strContent);
      writer.flush();
      writer.close();
      
    }catch(Exception ex){
      ex.printStackTrace();
    }
    
    
    
  }

  
  public static String Read(String Filename){
    String Result="";
    try{
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      
      // The cache subfolder is created here as a side effect; DownloadAndSaveImage writes into it.
      File objDir2=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/cache/");
      if (!objDir2.exists() || !objDir2.isDirectory()){
        objDir2.mkdirs();
      }
      
      File objFile = new File(objDir,Filename);
      
      String filePath = objFile.getAbsolutePath();

      try {
        if (!objFile.exists()){
          FileOutputStream fos = new FileOutputStream(filePath,true);
          fos.close();
        }
        
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }      
      
      String line;
      StringBuilder stringBuilder = new StringBuilder();
      BufferedReader reader = new BufferedReader(new FileReader(filePath));

      // readLine drops line terminators and nothing is added between lines, so file text "ab\ncd"
      // reaches decrypt as "abcd".
      while((line = reader.readLine()) != null) {
        stringBuilder.append(line);
      }
      reader.close();
      
      Result=new MCrypt().decrypt(stringBuilder.toString());
    }catch(Exception ex){
      ex.printStackTrace();
    }    
    
    
    
    return Result;
  }
  
  
  public static void Remove(String Filename){
    try{
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      File objFile = new File(objDir,Filename);
      // delete returns false for an absent file and the result is ignored, so removing a missing
      // name does nothing.
      objFile.delete();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  
  public static void Write(String Filename, byte[] Content){
          
    try{
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      
      
      File objFile = new File(objDir,Filename);
      
      String filePath = objFile.getAbsolutePath();

      try {
        if (!objFile.exists()){
          FileOutputStream fos = new FileOutputStream(filePath,true);
          fos.close();
        }
        
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }   
      
      FileOutputStream objFileOutputStream = new FileOutputStream(objFile);
      objFileOutputStream.write(Content);
      objFileOutputStream.close();
      
      
    }catch(Exception ex){
      ex.printStackTrace();
    }    
    
    
  }
  
  public static Boolean CheckExist(String fileName){
    // Returns true for a directory as well as a file; fileName may include a subfolder such as
    // cache/.
    File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/"+fileName);
    
      return objDir.exists();
    
  }
  
  public static Boolean CheckFile(String fileName){
    File objFile=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/"+fileName);
    
      return objFile.isFile() && objFile.canRead();
    
  }
  
  public static byte[] ReadByte(String Filename){
    
    byte[] Result=null;
    try{
      
      File objDir=new File(Environment.getExternalStorageDirectory()+"/"+FileManager.FolderName+"/");
      if (!objDir.exists() || !objDir.isDirectory()){
        objDir.mkdirs();
      }
      File objFile = new File(objDir,Filename);
      
      String filePath = objFile.getAbsolutePath();

      try {
        if (!objFile.exists()){
          FileOutputStream fos = new FileOutputStream(filePath,true);
          fos.close();
        }
        
      } catch (IOException e) {
        
      }      
      
      // An absent file was just created empty, so a missing name yields a zero-length array; null
      // comes back only when an exception occurs before this allocation.
      Result=new byte[(int) objFile.length()];
      
      try {
        BufferedInputStream objBufferedInputStream = new BufferedInputStream(new FileInputStream(objFile));
        objBufferedInputStream.read(Result,0,Result.length);
        objBufferedInputStream.close();
      } catch (Exception e1) {
        
      }
      
      
    }catch(Exception ex){
      
    }    
    
    
    
    return Result;
  }

}
