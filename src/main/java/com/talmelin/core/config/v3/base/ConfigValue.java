package com.talmelin.core.config.v3.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A labelled config value. In the JSON files a value is written plainly ("primaryColor":
 * "rgba(16,129,127,1)"); the Gson instance below reads it into the value field.
 */
public abstract class ConfigValue<T> {
    public String label;
    public T value;

    protected ConfigValue(String label, T value) {
        this.label = label;
        this.value = value;
    }

    /** The Gson used for every config file. */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <V> TypeAdapter<V> create(Gson gson, TypeToken<V> type) {
            if (!ConfigValue.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            TypeAdapter<V> delegate = gson.getDelegateAdapter(this, type);
            TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<V>() {
                @Override
                public void write(JsonWriter out, V value) throws IOException {
                    elements.write(out, value == null ? null : delegate.toJsonTree(value).getAsJsonObject().get("value"));
                }

                @Override
                public V read(JsonReader in) throws IOException {
                    JsonObject object = new JsonObject();
                    object.add("value", elements.read(in));
                    return delegate.fromJsonTree(object);
                }
            };
        }
    }).create();

    /**
     * Reads a config file from the assets, or returns null when there is no such asset.
     */
    public static <C> C fromAsset(Context context, String path, Class<C> type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            return null;
        }
    }
}
