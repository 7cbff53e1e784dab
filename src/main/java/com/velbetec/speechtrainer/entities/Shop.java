/*
 * Keeps one shared Shop instance holding icon URLs parsed from a Shop XML element with optional
 * url and urlSmall attributes. save stores the XML in the app data store, or in the default shared
 * preferences when that store refuses it. load reads it back in the same order. Both end in
 * parseXml, which sets metadata and the flag returned by hasError.
 */
package com.velbetec.speechtrainer.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

public class Shop  {

    @Root(name = "Shop")
    static public class ShopMetadata {
        @org.simpleframework.xml.Attribute(name = "url", required = false)
        private String mIconUrl;

        @org.simpleframework.xml.Attribute(name = "urlSmall", required = false)
        private String mSmallIconUrl;
    }

    private boolean loadFailed = false;
    private static Shop INSTANCE = new Shop();
    private ShopMetadata metadata;


    /**
     * Synchronized on the instance, so concurrent load and save calls parse one at a time. A
     * failed read leaves any earlier metadata in place, so the null check below clears loadFailed
     * again if a previous parse succeeded.
     */
    private synchronized void parseXml(String xml) {
        Serializer persister = new Persister();

        try {
            metadata = persister.read(ShopMetadata.class, xml);
            loadFailed = false;
        } catch (Exception e) {
            loadFailed = true;
            e.printStackTrace();
        }

        if (metadata != null) {
            loadFailed = false;
            System.out.println(metadata);
        }
        else {
            loadFailed = true;
        }
    }

    public static Shop getInstance() {
        return INSTANCE;
    }

    /**
     * Requires metadata from a successful parse; before that metadata is null.
     */
    public String getIconUrl(){
        return metadata.mIconUrl;
    }

    public void load(final Context context){
        String shopXml = TrainerApplication.getDataStore().getString(SessionKey.SHOP);
        // A blank or whitespace-only stored value also counts as missing.
        if (shopXml == null || shopXml.trim().length() < 1) {  // Nothing stored, fall back to the copy in the shared preferences.
            shopXml = PreferenceManager.getDefaultSharedPreferences(context).getString("shop_xml_string", null);
        }
        parseXml(shopXml);
    }

    public void save(String data,final Context context){
        if (!TrainerApplication.getDataStore().putString(SessionKey.SHOP, data)) { //Couldn't store the data.
            // Store the shop XML as a string in the shared preferences:
            SharedPreferences pref;
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            pref.edit().putString("shop_xml_string", data).commit();

        }
        parseXml(data);
    }

    public boolean hasError() {
        return loadFailed;
    }

}
