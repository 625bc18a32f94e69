package app.reward.core.util;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * A JSON object's entries in their order; numbers keep their kind, so 3 stays a whole number.
     * Text that is not a JSON object throws.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }

    /**
     * An object's fields as a JSON object.
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
