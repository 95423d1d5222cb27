package net.alsanix.converter;

import a.ad;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import d.e;

import java.io.IOException;
import java.io.Reader;

final class GsonResponseConverter<T>
    implements e
{

    private final TypeAdapter<T> adapter;
    private final Gson gson;

    @Override
    public final Object a(Object obj)
        throws IOException
    {
        return convert((ad) obj);
    }

    GsonResponseConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * The body is closed whether parsing succeeds or throws, so the caller never has to release it
     * and cannot read it again.
     */
    private T convert(ad body)
        throws IOException
    {
        // Reuse the body's cached char stream, creating it on first use
        Reader reader = body.a_5;
        if (reader == null)
        {
            reader = new ad.a_2(body.c(), body.e());
            body.a_5 = reader;
        }
        JsonReader jsonReader = new JsonReader(reader);
        // Reader settings are copied from Gson before any token is read, because they affect
        // parsing from the first token on.
        jsonReader.a = gson.d;
        try
        {
            return adapter.read(jsonReader);
        }
        finally
        {
            body.close();
        }
    }
}
