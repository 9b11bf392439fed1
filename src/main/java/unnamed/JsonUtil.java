/*
 * Lenient JSON getters that return a default of false, 0, 0 or an empty string when a key is
 * missing, blank, the text "null" or can't be converted, printing the exception instead of
 * throwing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil {
    public static boolean optBoolean(JSONObject obj, String key) {
        boolean res = false;
        try {
            if (obj.has(key)) {
                String value = obj.getString(key).trim();
                // getString turns any value into text, so a JSON null shows up as "null" and is
                // stopped here; "true" or "false" strings convert, anything else throws and leaves
                // false.
                if (!value.isEmpty() && !"null".equals(value)) {
                    res = obj.getBoolean(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static int optInt(JSONObject obj, String key) {
        int res = 0;
        try {
            if (obj.has(key)) {
                // getInt accepts numbers and numeric strings and truncates fractions, so 3.9 gives
                // 3; blank or "null" values throw and yield 0.
                res = obj.getInt(key);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static long optLong(JSONObject obj, String key) {
        long res = 0;
        try {
            if (obj.has(key)) {
                res = obj.getLong(key);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String optString(JSONObject obj, String key) {
        String res = "";
        try {
            if (obj.has(key)) {
                // The trimmed text is returned, so " a " yields "a".
                String value = obj.getString(key).trim();
                if (!value.isEmpty() && !"null".equals(value)) {
                    res = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
