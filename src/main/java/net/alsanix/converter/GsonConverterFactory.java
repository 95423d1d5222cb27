/*
 * Plugs Gson into Retrofit: for each request or response type, it looks up Gson's type adapter
 * once and wraps it with the shared Gson instance in a converter. Neither method returns null or
 * reads the annotations, so Retrofit takes these converters ahead of any factory added after this
 * one.
 */
package net.alsanix.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory
{
    /**
     * Shared by every converter made here, so they all read and write with the same Gson settings.
     */
    private final Gson gson;

    public GsonConverterFactory(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation annotations[], Retrofit retrofit)
    {
        // A type Gson cannot build an adapter for fails here, when Retrofit creates the converter,
        // not on the first call.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseConverter<>(gson, adapter);
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation parameterAnnotations[], Annotation methodAnnotations[], Retrofit retrofit)
    {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(gson, adapter);
    }
}
