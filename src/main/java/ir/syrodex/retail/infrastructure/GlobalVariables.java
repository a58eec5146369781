/*
 * Static state shared across the whole process by screens and helpers: page and catalogue models,
 * device identifiers, theme colours, share text and the order being prepared. Nothing here is
 * synchronized or persisted, so the values last only as long as the process.
 */
package ir.syrodex.retail.infrastructure;

import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.model.CountryList;
import ir.syrodex.retail.model.MainPageParts;
import ir.syrodex.retail.model.OrderPreparingInfo;
import ir.syrodex.retail.model.ProductList;

public class GlobalVariables {
  public static MainPageParts mainPageParts = new MainPageParts();
  public static CountryList allCountries = new CountryList();
  public static ProductList compareProducts=new ProductList();
  
  /**
   * JsonDownloader sends both with every request, as empty strings until they are set.
   */
  public static String DeviceModel="";
  public static String DeviceUID="";
  
  public static LoadingHelper loadingHelper;
  
  public static String CatListJson="";
  
  /**
   * Colours are six-digit hex RGB strings with no leading #.
   */
  public static String Color_SplashStart = "ffffff",Color_SplashEnd = "ffffff",
  Color_ActionBarBg = "A9161A",Color_ButtonFooter = "FF0000",Color_ButtonInPage = "FF001D",
  Color_Loading = "FF0000",Color_ActivityBg = "fbfcfc",Color_ButtonHeader = "ffffff", Color_TableHeader="FF0202";
  
  public static String SendToFriends_Message="https://cafebazaar.ir/app/ir.syrodex.retail";
  public static String SendToFriends_Message_Desc="";
  
  public static String SplashImage="";
  
  public static OrderPreparingInfo orderPreparingInfo=new OrderPreparingInfo();
  
  
}
