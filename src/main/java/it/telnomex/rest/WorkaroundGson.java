package it.telnomex.rest;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend does not always send a list where one is declared: a single element comes as a
 * plain object, and an empty value as "" or false. Such values are read here as a list of one
 * element, or as null, instead of failing the whole response.
 */
public class WorkaroundGson implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() != List.class) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        Type elementType = type.getType() instanceof ParameterizedType
                ? ((ParameterizedType) type.getType()).getActualTypeArguments()[0] : Object.class;
        final TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.BEGIN_OBJECT) {
                    List<Object> list = new ArrayList<>();
                    list.add(elementAdapter.read(in));
                    return (T) list;
                } else if (token == JsonToken.STRING || token == JsonToken.BOOLEAN) {
                    in.skipValue();
                    return null;
                }
                return delegate.read(in);
            }
        };
    }
}
