// Stand-in for Google Play services' InstanceID reply reader (its own name obfuscated): the token of a registration reply, or an IOException for an error reply.
package com.google.android.gms.iid;

import android.os.Bundle;

import java.io.IOException;

public final class RpcReply {
	public static String getToken(Bundle reply) throws IOException {
		if (reply == null)
			throw new IOException("SERVICE_NOT_AVAILABLE");
		if (reply.getString("error") != null)
			throw new IOException(reply.getString("error"));
		return reply.getString("registration_id");
	}
}
