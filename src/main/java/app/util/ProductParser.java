package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.media.OtaItem;

public abstract class ProductParser {

    public static final String OTA_SERVER_URLS[] = {"https://update-server.example"};

    /**
     * Only %20 is decoded. "v1%202" becomes "v1 2", and other escapes stay as they are.
     */
    public static String unescapeSpaces(final String input) {
        return input.replace("%20", " ");
    }

    /**
     * Never returns null. A missing productmodel or a parse error yields an OtaItem holding only
     * the fields read before that point.
     */
    public static OtaItem parseProductInfo(final String jsonString) {
        OtaItem otaItem = new OtaItem();

        try {
            JSONObject jObject = new JSONObject(jsonString);
            if (!jObject.has("productmodel") || jObject.get("productmodel").equals("null")) {
                return otaItem;
            }
            JSONObject obj0 = jObject.getJSONObject("productmodel");

            if (obj0 != null) {

                // Every field is optional. Only description, summary and version have %20 decoded,
                // and url_ld is stored as the extra.
                if (obj0.has("android_Version")) {
                    otaItem.setAppVersion(obj0.getString("android_Version"));
                }
                if (obj0.has("description")) {
                    otaItem.setDesc(unescapeSpaces(obj0.getString("description")));
                }
                if (obj0.has("summary")) {
                    otaItem.setSum(unescapeSpaces(obj0.getString("summary")));
                }
                if (obj0.has("url")) {
                    otaItem.setFwUrl(obj0.getString("url"));
                }
                if (obj0.has("url_ld")) {
                    otaItem.setExtra(obj0.getString("url_ld"));
                }
                if (obj0.has("version")) {
                    otaItem.setFwVersion(unescapeSpaces(obj0.getString("version")));
                }
                if (obj0.has("updateDate")) {
                    otaItem.setTime(obj0.getString("updateDate"));
                }
                if (obj0.has("file_size")) {
                    otaItem.setFileSize(obj0.getString("file_size"));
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
