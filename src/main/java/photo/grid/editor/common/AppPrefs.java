package photo.grid.editor.common;

import android.content.Context;

import java.security.MessageDigest;

/**
 * The settings behind every screen, kept in AdPrefs' preferences. The ad ids use AdPrefs' key
 * names. Values that callers parse as numbers default to "0", the others to "".
 */
public class AppPrefs extends AdPrefs {

    /** The contact number saved at login, "" before the first one. */
    public String number;

    public AppPrefs(Context context) {
        super(context);
        number = getContact();
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** MD5 of the text, in lower-case hex. */
    public String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void setImei(String value) { put("imei", value); }
    public String getImei() { return get("imei", ""); }
    public void setInactiveAll(String value) { put("inactive_all", value); }
    public void setTopPosition(String value) { put("top", value); }
    public void setBottomPosition(String value) { put("bottom", value); }
    public void setChangeType(String value) { put("change_type", value); }
    public void setMagicNumber(String value) { put("megic_number", value); }
    public void setVersion(String value) { put("version", value); }
    public void setViewCount(String value) { put("view_cnt", value); }
    public String getViewCount() { return get("view_cnt", ""); }
    public void setViewClicks(String value) { put("view_click", value); }
    public String getViewClicks() { return get("view_click", ""); }

    public void setInterstitialAdId(String value) { put(interstitialAdsId, value); }
    public void setInterstitialAdCode(String value) { put("intersial_ads_code", value); }
    public String getInterstitialAdCode() { return get("intersial_ads_code", ""); }
    public void setInterstitialAdTypeId(String value) { put("intersial_type_id", value); }
    public String getInterstitialAdTypeId() { return get("intersial_type_id", ""); }
    public void setBannerAdId(String value) { put(bannerAdsId, value); }
    public String getBannerAdId() { return get(bannerAdsId, "0"); }
    public void setBannerAdCode(String value) { put("banner_ads_code", value); }
    public String getBannerAdCode() { return get("banner_ads_code", ""); }
    public void setBannerAdTypeId(String value) { put("banner_type_id", value); }
    public String getBannerAdTypeId() { return get("banner_type_id", ""); }
    public void setVideoAdId(String value) { put(videoAdsId, value); }
    public void setVideoAdCode(String value) { put("video_ads_code", value); }
    public void setVideoAdTypeId(String value) { put("video_type_id", value); }

    public void setUserId(String value) { put("user_id", value); }
    public String getUserId() { return get("user_id", ""); }
    public void setName(String value) { put("name", value); }
    public String getName() { return get("name", ""); }
    public void setReferralCode(String value) { put("ref_code", value); }
    public String getReferralCode() { return get("ref_code", ""); }
    public void setContact(String value) { put("contact", value); }
    public String getContact() { return get("contact", ""); }
    public void setLogin(boolean value) { preferences.edit().putBoolean("login", value).commit(); }
    public boolean isLogin() { return preferences.getBoolean("login", false); }

    public void setViewSecond(String value) { put("view_second", value); }
    public String getViewSecond() { return get("view_second", "0"); }
    public void setInstallSecond(String value) { put("install_second", value); }
    public String getInstallSecond() { return get("install_second", "0"); }
    public void setClickSecond(String value) { put("click_second", value); }
    public String getClickSecond() { return get("click_second", "0"); }
    public void setViewLimit(String value) { put("view_limit", value); }
    public String getViewLimit() { return get("view_limit", "0"); }
    public void setInstallLimit(String value) { put("install_limit", value); }
    public String getInstallLimit() { return get("install_limit", "0"); }
    public void setClickLimit(String value) { put("click_limit", value); }
    public String getClickLimit() { return get("click_limit", "0"); }
    public void setSuccessView(String value) { put("success_view", value); }
    public String getSuccessView() { return get("success_view", "0"); }
    public void setSuccessInstall(String value) { put("success_install", value); }
    public String getSuccessInstall() { return get("success_install", "0"); }
    public void setSuccessClick(String value) { put("success_click", value); }
    public String getSuccessClick() { return get("success_click", "0"); }
}
