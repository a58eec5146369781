/*
 * Mutable key and value pair used for JsonDownloader form fields.
 */
package ir.syrodex.retail.infrastructure;

public class KeyValueItem{
  public String Key = "";
  public String Value = "";

  public KeyValueItem(String key, String value) {
    Key= key;
    Value= value;
  }
}
