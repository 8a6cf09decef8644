package com.evvivio.bus.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns parts of a server reply into entities with Gson: each JSON key fills the field of the
 * same name. Both methods return null when the key is missing or its value does not parse.
 */
public class DataParse {

    private static final Gson gson = new Gson();

    /**
     * The array at obj[key] as a list of clazz.
     */
    public static <T> List<T> parseArrayJson(Class<T> clazz, JSONObject obj, String key) {
        if (obj == null || !obj.has(key)) {
            return null;
        }
        try {
            JSONArray array = obj.getJSONArray(key);
            List<T> list = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.getJSONObject(i).toString(), clazz));
            }
            return list;
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object at obj[key] as a clazz.
     */
    public static <T> T parseObjectJson(Class<T> clazz, JSONObject obj, String key) {
        if (obj == null || !obj.has(key)) {
            return null;
        }
        try {
            return gson.fromJson(obj.getJSONObject(key).toString(), clazz);
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
