/*
 * Shows language codes in a list. Each row names the language in that language and shows a flag
 * drawable looked up by name. The row at selectedPosition gets a highlight background.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<String> {
	
	/**
	 * -1 means no row is highlighted; a change shows only when rows are bound again.
	 */
	public int selectedPosition = -1;

	public LanguageAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView image = (ImageView) view.findViewById(ViewIds.language_flag);
		TextView name = (TextView) view.findViewById(ViewIds.language);
		String language = getItem(position);
		
		int flagId = 0; 
		if (position == selectedPosition){
			view.setBackgroundResource(DrawableResourceIds.translation_selection);
		}
		else{
			// Clearing the background resets a recycled row that was drawn as the selected one.
			view.setBackgroundDrawable(null);
		}
		view.setTag(language);
		if (!language.equals(view.getContext().getString(StringResources.no_translation))){
			String countryCode = "";
			// zh-Hans becomes language zh with country CN, so the flag name built below is
			// translation_flag_zh.
			if (language.equalsIgnoreCase("zh-Hans")){
				countryCode = "CN";
				language = "zh";
			}
			Locale locale = new Locale(language,countryCode);
			// The locale displays its own name, e.g. de shows Deutsch.
			name.setText(locale.getDisplayName(locale));
			String flagName = "translation_flag_";
			// A code such as pt-BR gives translation_flag_pt_br. If no drawable has that name,
			// getIdentifier returns 0 and setImageResource(0) shows no image.
			flagName += language.toLowerCase(Locale.US).replace('-', '_');
			flagId = view.getContext().getResources().getIdentifier(flagName, "drawable", view.getContext().getPackageName());
		}else{
			flagId = DrawableResourceIds.translation_flag_other;
		}
		image.setImageResource(flagId);
		
		return view;
	}
	

}
