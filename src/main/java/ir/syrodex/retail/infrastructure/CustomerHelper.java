/*
 * Keeps three pieces of customer data as separate files through FileManager: the customer record,
 * an offline copy of it, and a password. Each save first removes the old file and then writes the
 * new text. Each customer load builds a fresh Customer and fills it with Import from the stored
 * text.
 */
package ir.syrodex.retail.infrastructure;

import ir.syrodex.retail.model.Customer;

public class CustomerHelper {
  public static void SaveCustomerInfo(Customer customer) {
    RemoveCustomerInfo();
    FileManager.Write("cusInfo", customer.getJson());
  }
  
  public static Customer LoadCustomerInfo() {
    // FileManager.Read creates an empty file when none exists instead of failing, so loading
    // before any save still returns a Customer.
    String strJson=FileManager.Read("cusInfo");
    
    Customer customer=new Customer();
    customer.Import(strJson);
    return customer;
  }

  public static void SaveCartsOffline(Customer customer) {
    RemoveCustomerInfoOffline();
    FileManager.Write("cusInfooffline", customer.getJson());
  }
  
  public static Customer LoadCartsOffline() {   
    String strJson=FileManager.Read("cusInfooffline");
    
    Customer customer=new Customer();
    customer.Import(strJson);
    return customer;
  }
  
  public static void SavePassword(String password) {
    RemovePassword();
    FileManager.Write("cusOtherInfo", password);
  }
  
  public static String LoadPassword() {
    return FileManager.Read("cusOtherInfo");
  }
  
  public static void RemoveCustomerInfo() {     
    FileManager.Remove("cusInfo");
  }

  public static void RemoveCustomerInfoOffline() {     
    FileManager.Remove("cusInfooffline");
  }

  public static void RemovePassword() {
    FileManager.Remove("cusOtherInfo");
  }
  
}
