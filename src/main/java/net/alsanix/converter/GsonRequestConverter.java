package net.alsanix.converter;

import a.ab;
import a.v;

import b.c_2;
import b.c_2$1;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import d.e;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Serializes a value as JSON into an in-memory buffer and returns the bytes tagged with a UTF-8
 * JSON media type.
 */
final class GsonRequestConverter<T>
    implements e
{

    private static final v JSON_MEDIA_TYPE = v.a("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final TypeAdapter<T> adapter;
    private final Gson gson;

    @Override
    public final Object a(Object obj)
        throws IOException
    {
        c_2 buffer = new c_2();
        Writer writer = new OutputStreamWriter(new c_2$1(buffer), UTF8);
        if (gson.b)
        {
            // Written before the JsonWriter exists, so this line always comes ahead of the JSON
            // text.
            writer.write(")]}'\n");
        }
        JsonWriter jsonWriter = new JsonWriter(writer);
        // Pretty printing with a two-space indent
        if (gson.c)
        {
            if ("  ".length() == 0)
            {
                jsonWriter.c = null;
                jsonWriter.d = ":";
            } else
            {
                jsonWriter.c = "  ";
                jsonWriter.d = ": ";
            }
        }
        jsonWriter.f = gson.a;
        adapter.write(jsonWriter, (T) obj);
        // Closing flushes the OutputStreamWriter. Without it, the tail of the JSON could still be
        // sitting in the writer when the buffer is read.
        jsonWriter.close();
        return ab.a(JSON_MEDIA_TYPE, buffer.l());
    }

    GsonRequestConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }
}
