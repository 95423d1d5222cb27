package net.alsanix.converter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;

import retrofit2.Converter;

/** The Retrofit JSON converters: a request body is JSON with its media type, and a reply body reads back. */
public class GsonConverterFwcoreTest {
	static class Token {
		String access_token;
		Integer expires_in;
	}

	@Test
	public void requestAndResponseBodiesRoundTrip() throws Exception {
		GsonConverterFactory factory = new GsonConverterFactory(new Gson());
		Token token = new Token();
		token.access_token = "abc";
		token.expires_in = 3600;
		Converter<Token, RequestBody> out = (Converter<Token, RequestBody>) factory.requestBodyConverter(Token.class, new Annotation[0], new Annotation[0], null);
		RequestBody body = out.convert(token);
		Buffer sent = new Buffer();
		body.writeTo(sent);
		assertEquals("application/json; charset=UTF-8", body.contentType().toString());
		assertEquals("{\"access_token\":\"abc\",\"expires_in\":3600}", sent.readUtf8());

		Converter<ResponseBody, ?> in = factory.responseBodyConverter(Token.class, new Annotation[0], null);
		Token back = (Token) in.convert(ResponseBody.create(MediaType.parse("application/json"), "{\"access_token\":\"xyz\",\"expires_in\":60}"));
		assertEquals("xyz", back.access_token);
		assertEquals(Integer.valueOf(60), back.expires_in);
	}

	@Test
	public void gsonSettingsReachTheRequestBody() throws Exception {
		GsonConverterFactory factory = new GsonConverterFactory(new GsonBuilder().serializeNulls().generateNonExecutableJson().create());
		Converter<Token, RequestBody> out = (Converter<Token, RequestBody>) factory.requestBodyConverter(Token.class, new Annotation[0], new Annotation[0], null);
		Buffer sent = new Buffer();
		out.convert(new Token()).writeTo(sent);
		assertEquals(")]}'\n{\"access_token\":null,\"expires_in\":null}", sent.readUtf8());
	}
}
