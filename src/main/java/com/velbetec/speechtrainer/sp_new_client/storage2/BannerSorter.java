/*
 * Sorts a banner list in place by ascending weight and hands back the same list instance.
 */
package com.velbetec.speechtrainer.sp_new_client.storage2;

import com.velbetec.speechtrainer.sp_base.entities.Banner;

import java.util.Collections;
import java.util.List;

public class BannerSorter {
	public static List<Banner> sortByWeight(List<Banner> banners){
		Collections.sort(banners, new BannerWeightComparator());
		return banners;
	}
}
