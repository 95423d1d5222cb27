/*
 * Turns a response body into a T by reading its characters through a Gson-configured JsonReader
 * with the type adapter, closing the body afterward whether the read succeeds or throws.
 */
package net.alsanix.converter;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import retrofit2.Converter;

import java.io.IOException;
import java.io.Reader;

final class GsonResponseConverter<T>
    implements Converter<ResponseBody, T>
{

    private final TypeAdapter<T> adapter;
    private final Gson gson;

    @Override
    public final T convert(ResponseBody body)
        throws IOException
    {
        return read(body);
    }

    GsonResponseConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    private T read(ResponseBody body)
        throws IOException
    {
        // The body keeps its char stream, creating it on first use
        Reader reader = body.charStream();
        // The reader takes Gson's settings, such as lenient parsing, from the shared instance.
        JsonReader jsonReader = gson.newJsonReader(reader);
        try
        {
            return adapter.read(jsonReader);
        }
        finally
        {
            // In finally, so the body is released even when the adapter throws on malformed JSON;
            // it cannot be read again after convert.
            body.close();
        }
    }
}
