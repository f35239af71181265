/*
 * Parses a product JSON reply into an OtaItem. The result is always non-null. It stays unpopulated
 * when "productmodel" is absent, holds the string "null", or cannot be read as an object. Each key
 * present is copied to its setter, and description, summary and version go through unescapeSpaces.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.media.OtaItem;

public abstract class ProductParser {

    public static final String OTA_SERVER_URLS[] = {"https://update-server.example"};

    /**
     * Decodes only "%20", e.g. "v1.2%20beta" becomes "v1.2 beta"; other escapes stay as they are.
     */
    public static String unescapeSpaces(final String input) {
        return input.replace("%20", " ");
    }

    public static OtaItem parseProductInfo(final String jsonString) {
        OtaItem otaItem = new OtaItem();

        try {
            JSONObject jObject = new JSONObject(jsonString);
            // Catches a missing key or the string "null"; a JSON null makes getJSONObject throw,
            // which the catch below turns into the empty item.
            if (!jObject.has("productmodel") || jObject.get("productmodel").equals("null")) {
                return otaItem;
            }
            JSONObject productModel = jObject.getJSONObject("productmodel");

            if (productModel != null) {

                if (productModel.has("android_Version")) {
                    otaItem.setAppVersion(productModel.getString("android_Version"));
                }
                if (productModel.has("description")) {
                    otaItem.setDesc(unescapeSpaces(productModel.getString("description")));
                }
                if (productModel.has("summary")) {
                    otaItem.setSum(unescapeSpaces(productModel.getString("summary")));
                }
                if (productModel.has("url")) {
                    otaItem.setFwUrl(productModel.getString("url"));
                }
                // The "url_ld" value is kept in the item's extra field.
                if (productModel.has("url_ld")) {
                    otaItem.setExtra(productModel.getString("url_ld"));
                }
                if (productModel.has("version")) {
                    otaItem.setFwVersion(unescapeSpaces(productModel.getString("version")));
                }
                if (productModel.has("updateDate")) {
                    otaItem.setTime(productModel.getString("updateDate"));
                }
                // Stored as text, so a numeric size arrives as its string form.
                if (productModel.has("file_size")) {
                    otaItem.setFileSize(productModel.getString("file_size"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otaItem;
    }
}
