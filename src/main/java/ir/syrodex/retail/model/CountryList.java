package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.KVList;

/**
 * Countries as country_id and name.
 */
public class CountryList extends KVList {
}
