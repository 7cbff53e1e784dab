/*
 * Kotlin callback for the catalog adapter that refreshes the list only when success is true; the
 * error argument is not examined.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class NotifyDataChangedCallback implements kotlin.jvm.functions.Function2<Boolean, Exception, kotlin.Unit> {
	final CatalogFragment.CatalogAdapter outer;

	NotifyDataChangedCallback(CatalogFragment.CatalogAdapter catalogAdapter) {
		outer = catalogAdapter;
	}

	@Override
	public kotlin.Unit invoke(Boolean success, Exception error) {
		// A null success would throw NullPointerException when unboxed.
		if (success) {
			outer.notifyDataSetChanged();
		}
		return null;
	}
}
