/*
 * Parses JSON text with Gson into a String-to-String map. The anonymous TypeToken subclass keeps
 * the generic map type available at runtime.
 */
package base.data.json.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonMapUtil {
    /**
     * A JSON object as a map of its keys to their values as strings.
     */
    public static Map<String, String> toMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
