/*
 * Serializes one value into a JSON request body. The adapter writes through a Gson-configured
 * JsonWriter, which encodes UTF-8 into an in-memory okio Buffer, and the buffered bytes become the
 * body under a fixed JSON content type.
 */
package net.alsanix.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestConverter<T>
    implements Converter<T, RequestBody>
{

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final TypeAdapter<T> adapter;
    private final Gson gson;

    @Override
    public final RequestBody convert(T value)
        throws IOException
    {
        Buffer buffer = new Buffer();
        // The writer's charset matches the charset in JSON_MEDIA_TYPE, so the declared encoding
        // and the bytes agree.
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
        // Gson writes the ")]}'" prefix, pretty printing and null handling as it is set up.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes and flushes the OutputStreamWriter; without it,
        // encoded characters could stay in the writer and the body would be empty or cut short.
        jsonWriter.close();
        // readByteString drains the whole buffer, so the body holds exactly what the adapter
        // wrote.
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }

    GsonRequestConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }
}
