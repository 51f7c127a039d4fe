/*
 * A row of FLOAT_ICON_AD as a plain bean for greenDAO. id is the primary key and stays null until
 * the row is inserted; displayed is a flag stored as 0 or 1. newInstance parses one ad from JSON,
 * derives a local icon path from the ad id, and starts with displayed false and no id. Inserting
 * the result lets the DAO assign the key.
 */
package com.example.servicejar.common.dao.greendao;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table FLOAT_ICON_AD.
 */
public class FloatIconAd {

    /**
     * Long rather than long, so null can mean not yet inserted; FloatIconAdDao then leaves the key
     * unbound and writes the new row id back.
     */
    private Long id;
    private String adId;
    private String name;
    private String packageName;
    private String iconUrl;
    private String iconPath;
    private boolean displayed;

    /**
     * The no-argument constructor lets FloatIconAdDao.readEntity create an empty entity and fill
     * it through setters.
     */
    public FloatIconAd() {
    }

    public FloatIconAd(Long id, String adId, String name, String packageName, String iconUrl, String iconPath, boolean displayed) {
        this.id = id;
        this.adId = adId;
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.iconPath = iconPath;
        this.displayed = displayed;
    }

    /**
     * Reads one ad of the ad server's JSON; its icon goes to a file in the app's own storage.
     */
    public static FloatIconAd newInstance(Context context, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getString throws JSONException when any of adId, name, packageName or iconUrl is
        // missing, so an incomplete ad is rejected as a whole.
        String adId = object.getString("adId");
        // For adId "7" the path is float_icon_7.png in the files directory; this only builds the
        // path and writes no file.
        String iconPath = new File(context.getFilesDir(), "float_icon_" + adId + ".png").getPath();
        return new FloatIconAd(null, adId, object.getString("name"), object.getString("packageName"),
                object.getString("iconUrl"), iconPath, false);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }
}
