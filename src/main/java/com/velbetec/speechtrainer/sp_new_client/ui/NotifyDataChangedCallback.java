package com.velbetec.speechtrainer.sp_new_client.ui;

/**
 * Refreshes the catalog adapter after a load finishes.
 */
class NotifyDataChangedCallback implements d.c.a.b_2<Boolean, Exception, d.c_2> {
	final CatalogFragment.CatalogAdapter outer;

	NotifyDataChangedCallback(CatalogFragment.CatalogAdapter catalogAdapter) {
		outer = catalogAdapter;
	}

	@Override
	public d.c_2 a(Boolean success, Exception error) {
		// On failure the adapter is left as is; the error is ignored.
		if (success) {
			outer.notifyDataSetChanged();
		}
		return null;
	}
}
