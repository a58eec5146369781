/*
 * Sends a form POST to the API on a new thread and stores the reply text for the caller to poll.
 * FetchJson builds the URL from the BaseURL string resource, the API version and the route. The
 * form carries the device fields, the logged-in customer's group and the caller's pairs. A global
 * loading indicator may be shown and is stopped when the thread ends. Callers then check
 * readyForDisplay, getJsonResult and getErrorStr. A non-empty ErrorStr marks failure, set either
 * by an exception or by a reply containing isCatch with a message.
 */
package ir.syrodex.retail.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import ir.syrodex.retail.R;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.model.Customer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class JsonDownloader {

  /**
   * Static, so it is shared by every instance's readyForDisplay.
   */
  public static boolean isConnectionOk = true;
  
   public static String APIVer="1.1.2.3.0";
   public static String getImagePreLink="api/"+APIVer+"/index.php?route=product/getproductimage&t=2642&url=";
  
  
  private Activity act = null;
  // written by the download thread and polled from the main thread
  private volatile String JsonResult = "", ErrorStr = "";
  private Context context = null;

  public JsonDownloader() {
  }

  public JsonDownloader(Activity act) {
    this.act = act;
  }
  
  /**
   * True only when the shared flag is set, no error is recorded and a body has arrived; after a
   * reply with another status code both fields stay empty, so this stays false.
   */
  public boolean readyForDisplay() {
    if (!isConnectionOk)
      return false;
    if (!getErrorStr().equals(""))
      return false;
    if (getJsonResult().equals(""))
      return false;

    return true;
  }

  public void setContext(Context ctx) {
    context = ctx;
  }

  public String getJsonResult() {
    return JsonResult;
  }

  public String getErrorStr() { return ErrorStr; }
  
  public Boolean ShowErrorActiviry=true;
  
  public void FetchJson(final String ServiceFunction){
    FetchJson(ServiceFunction,new KVList(),false);
  }
  
  public void FetchJson(String ServiceFunction,KVList JsonData){
    FetchJson(ServiceFunction,JsonData,false);
  }

  public void FetchJson(final String ServiceFunction, final KVList JsonData,Boolean skipLoading) {
     
     // without an activity no loading indicator or error screen can be shown
     if(act==null){
      ShowErrorActiviry=false;
      skipLoading=true;
     }
     final Boolean WithoutLoading=skipLoading;

      if(!WithoutLoading){
          GlobalVariables.loadingHelper = new LoadingHelper(act);
          GlobalVariables.loadingHelper.start();
      }
      // context, when set, takes precedence over act; one of them must be non-null or getString
      // throws.
      final String MrSiteUrl=(context==null?act:context).getString(R.string.BaseURL);
      final String BaseURL=(context==null?act:context).getString(R.string.BaseURL)+"api/"+APIVer+"/index.php?route=";

        new Thread(new Runnable() {
          public void run() {
              try {
                  String strURL = "";
                  // The trnd timestamp makes the URL differ from one second to the next.
                  strURL += BaseURL + ServiceFunction + "&trnd=" + DateFormat.format("ddMMyyyyhhmmss", new java.util.Date()).toString();

                  // Names with these prefixes skip the route URL: License42 becomes
                  // api/License.php?LID=42 on the site root. replace removes every occurrence of
                  // the prefix text, not only the leading one.
                  if(ServiceFunction.startsWith("License")){
                    strURL =MrSiteUrl+"api/"+"License.php?LID="+ServiceFunction.replace("License","");
                  }
                  if(ServiceFunction.startsWith("SendVerificationSMS")){
                    strURL =MrSiteUrl+"administrator/SMS/SendVerificationSMS.php?PhoneNumber="+ServiceFunction.replace("SendVerificationSMS","");
                  }

                  FormBody.Builder formBuilder = new FormBody.Builder();
                   formBuilder.add("devicetype", "android");
                  formBuilder.add("devicemodel", GlobalVariables.DeviceModel);
                   formBuilder.add("deviceuid", GlobalVariables.DeviceUID);
                    Log.d("JsonDownloader_JsonURL", strURL);

                    // Read from disk on each request; cgid is sent only for a logged-in customer.
                    Customer cus = CustomerHelper.LoadCustomerInfo();
                    if (cus.IsLogin()){
                        formBuilder.add("cgid", cus.getCustomer_group_id());
                    }


                    // Caller pairs are added after the fixed device fields; FormBody keeps
                    // duplicates, so a caller key equal to one of them is sent twice.
                    for (KeyValueItem item : JsonData) {
                      formBuilder.add(item.Key, item.Value);
                   }


                  FormBody formBody = formBuilder.build();
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();

                    // post after get sets the method to POST, so the form is always sent.
                    Request request = new Request.Builder()
                            .url(strURL)
                            .get()

                            .post(formBody)
                            .addHeader("cache-control", "no-cache")
                            .build();

                    Response response = client.newCall(request).execute();

                    // 400 and 404 bodies are handled like 200 ones; any other code leaves
                    // JsonResult and ErrorStr unchanged.
                    if (response.code() == 200 || response.code() == 400 || response.code() == 404) {
                      String Body = response.body().string();
                      // The substring test gates JSON parsing, so only replies containing isCatch
                      // can set ErrorStr; if such a reply is not valid JSON, parsing throws and
                      // the catch records the exception instead.
                      if (Body.contains("isCatch")) {
                        JSONObject Jobj = new JSONObject(Body);
                        if (Jobj.has("message")) {
                          ErrorStr = Jobj.getString("message");
                        }
                      }
                      // published after ErrorStr, so a poller never takes an error reply for data
                      JsonResult = Body;

                    }else{
                      if(!WithoutLoading)
                        GlobalVariables.loadingHelper.stop();
                    }



              } catch (Exception ex) {
                if(!WithoutLoading)
                GlobalVariables.loadingHelper.stop();
                ErrorStr = ex.toString();
                Log.d("JsonDownloader_JsonError", ErrorStr);
              } finally {
                  if(!WithoutLoading)
                  GlobalVariables.loadingHelper.stop();
              }
          }
        }).start();
   }

}
