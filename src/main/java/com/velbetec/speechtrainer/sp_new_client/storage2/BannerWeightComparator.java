/*
 * Orders banners by ascending banner weight.
 */
package com.velbetec.speechtrainer.sp_new_client.storage2;

import com.velbetec.speechtrainer.sp_base.entities.Banner;

import java.util.Comparator;

class BannerWeightComparator implements Comparator<Banner>{

	@Override
	public int compare(Banner o1, Banner o2) {
		// Weights 3 and 5 give -2, so the weight-3 banner sorts first; equal weights give 0.
		return o1.getBannerWeight() - o2.getBannerWeight();
	}
	
}
