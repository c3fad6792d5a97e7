/*
 * Builds two Gson instances on first use, keeps them in static fields and routes the static JSON
 * helpers through them. getDefault is a plain Gson used by every parse and toJson helper here.
 * forApi is a separate instance that leaves out any field whose name begins with an underscore.
 */
package im.fenqi.qumanfen.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.fenqi.qumanfen.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class GsonUtils {


    private static Gson defaultGson;
    private static Gson apiGson;

    public static Gson getDefault(){
        if(defaultGson == null){
            defaultGson = new Gson();
        }
        return defaultGson;
    }

    public static Gson forApi(){
        if(apiGson == null){
            // The strategy looks only at field names: a field "_cache" is dropped when serializing
            // and parsing, while "cache" is kept. No whole class is ever skipped.
            apiGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().startsWith("_");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
        }

        return apiGson;
    }

    public static <T> T fromJson(String json, Class<T> tClass){
        return getDefault().fromJson(json, tClass);
    }

    /**
     * Returns null when the asset cannot be opened. Parse errors are not caught here and reach the
     * caller. The asset is closed either way.
     */
    public static <T> T fromJsonAssetsFile(String fileName, Class<T> tClass){
        try (InputStream inputStream = App.getApp().getAssets().open(fileName)) {
            return getDefault().fromJson( new InputStreamReader(inputStream), tClass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> fromJsonArray(String json){
        return getDefault().fromJson(json, new TypeToken<List<T>>() {}.getType());
    }

    public void test(){
        fromJsonArray("[\"name1\":\"value1\"]");
    }


    public static String toJson(Object o){
        return getDefault().toJson(o);
    }
}
