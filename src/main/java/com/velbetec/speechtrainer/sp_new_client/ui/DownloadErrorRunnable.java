/*
 * Refreshes the catalog list after a failed download and shows a long toast with a general
 * contact-support message. The toast uses a dedicated message instead when the error is an
 * LmsException with code 15.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.widget.Toast;

import billing.plans.LmsException;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

class DownloadErrorRunnable implements Runnable {
	final CatalogFragment outer;
	final Exception error;

	DownloadErrorRunnable(CatalogFragment catalogFragment, Exception resultException) {
		outer = catalogFragment;
		this.error = resultException;
	}

	public void run() {
		outer.unitList.invalidateViews();
		String str = outer.getString(StringResources.general_error_contact_support);
		// A null error, or any other exception type, keeps the general message.
		if (error instanceof LmsException) {
			LmsException le = (LmsException) error;
			if(le.getErrorCode() == 15){
				str = outer.getString(StringResources.download_error_lms_15_error_code);
			}
		}
		Toast.makeText(outer.getActivity(), str, Toast.LENGTH_LONG).show();
	}
}
