package ir.syrodex.retail.infrastructure;

import java.util.ArrayList;

/**
 * Key-value pairs in order; a key may repeat.
 */
public class KVList extends ArrayList<KeyValueItem> {

  /**
   * Appends the pair and returns this list, so calls can be chained.
   */
  public KVList add(String key, String value) {
    add(new KeyValueItem(key, value));
    return this;
  }
}
