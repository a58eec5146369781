/*
 * Base for cart activities: CartsProduct is one static list shared by all of them, and each
 * subclass supplies the two refresh methods.
 */
package ir.syrodex.retail.baseview;

import android.view.View;

import ir.syrodex.retail.model.ProductList;

public abstract class BaseCartsActivity extends BaseActivity
{
	public static ProductList CartsProduct = new ProductList();
	public abstract void SodaifRefreshCart();
	public abstract void RefreshCarts(View v);
}
