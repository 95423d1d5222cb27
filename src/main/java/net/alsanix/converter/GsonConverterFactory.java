package net.alsanix.converter;

import a.ab;
import a.ad;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import d.e;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Hands out converters that share one Gson instance. Each call looks up the Gson adapter for the
 * requested type.
 */
public final class GsonConverterFactory extends e.a_2
{
    private final Gson gson;

    public GsonConverterFactory(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public final e<ad, ?> a(Type type, Annotation annotations[])
    {
        // The adapter is looked up once here and kept by the converter, so later conversions skip
        // the lookup.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseConverter<>(gson, adapter);
    }

    @Override
    public final e<?, ab> a(Type type)
    {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(gson, adapter);
    }
}
