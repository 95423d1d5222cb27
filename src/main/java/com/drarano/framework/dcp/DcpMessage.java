package com.drarano.framework.dcp;

import android.util.Log;

import com.drarano.framework.http.Base64Codec;

import java.util.HashMap;
import java.util.StringTokenizer;

public final class DcpMessage {
	static Base64Codec CODEC = new Base64Codec(
			"qazwersdfxcvbgtyhnmjklpoiu5647382910+/POIKLMJUYTGHNBVFREWSDCXZAQ",
			'$');

	String rawText;

	String payload;

	HashMap<String, String> params;

	private DcpMessage(String paramString) {
		this.rawText = null;
		this.payload = null;
		this.params = null;
		this.rawText = paramString;
		this.params = new HashMap();
	}

	public static DcpMessage decode(String paramString) {
		String str1 = base64decode(paramString);
		DcpMessage localDcpMessage;
		if (paramString == null) {
			localDcpMessage = null;
		} else if (paramString.length() == 0) {
			localDcpMessage = null;
		} else if (str1 == null) {
			localDcpMessage = null;
		} else if (str1.indexOf(",") < 0) {
			localDcpMessage = null;
		} else {
			String str2 = str1.substring(str1.indexOf(",") + 1);
			// List replies without "&" separators are rewritten so the entries end up under "L"
			if ((str2.startsWith("4;")) && (!str2.contains("&"))
					&& (!str2.contains("R="))
					&& (str2.contains(","))) {
				String[] tmpStr = str2
						.replaceFirst(",", ";L=")
						.replaceAll(",", "&").split(";L=");
				String str5 = tmpStr[1].replaceAll(";", ",");
				str2 = tmpStr[0] + ";L=" + str5;
			}
			StringTokenizer localStringTokenizer = new StringTokenizer(str2, ";");
			if (localStringTokenizer.countTokens() < 3) {
				localDcpMessage = null;
			} else {
				localDcpMessage = new DcpMessage(
						localStringTokenizer.nextToken());
				localDcpMessage.payload = str2;
				while (localStringTokenizer.hasMoreTokens()) {
					String str3 = localStringTokenizer.nextToken();
					if (str3.indexOf("=") < 0) {
						return null;
					}
					localDcpMessage
							.putParam(str3.substring(0,
									str3.indexOf("=")),
									str3.substring(
											str3.indexOf("=") + 1,
											str3.length()));
				}
			}
		}
		return localDcpMessage;

	}

	public static DcpMessage parse(String paramString) {
		DcpMessage localObject = null;
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString, ";");
		if (localStringTokenizer.countTokens() >= 3) {
			DcpMessage localDcpMessage = new DcpMessage(
					localStringTokenizer.nextToken());
			localDcpMessage.payload = paramString;
			while (localStringTokenizer.hasMoreTokens()) {
				try {
					String str2 = localStringTokenizer.nextToken();
					localDcpMessage.putParam(str2.substring(0,
							str2.indexOf("=")), str2.substring(
							str2.indexOf("=") + 1, str2.length()));
				} catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {

					return localObject;
				}
			}
			localObject = localDcpMessage;

		}
		return localObject;

	}

	private static String base64decode(String paramString) {
		Base64Codec localObject2 = CODEC;
		String localObject1;
		if (paramString.length() == 0) {
			localObject1 = "";
		} else if (paramString.length() % 4 != 0) {
			Log.d("DCPController", "base64 decode error");
			localObject1 = null;
		} else if (paramString.length() < 2) {
			Log.d("DCPController", "base64 decode error");
			localObject1 = null;
		} else {
			int j;
			if (paramString.charAt(paramString.length() - 2) == localObject2.padChar) {
				j = 2;
			} else if (paramString.charAt(paramString.length() - 1) == localObject2.padChar) {
				j = 1;
			} else {
				j = 0;
			}

			byte[] arrayOfByte2 = new byte[paramString.length() / 4 * 3];
			byte[] arrayOfByte3 = new byte[4];
			byte[] arrayOfByte4 = new byte[3];
			try {
			for (int k = 0; k < paramString.length(); k += 4) {
				arrayOfByte3[0] = ((byte) ((Integer) localObject2.decodeTable
						.get(Character
								.valueOf(paramString.charAt(k))))
						.intValue());
				arrayOfByte3[1] = ((byte) ((Integer) localObject2.decodeTable
						.get(Character
								.valueOf(paramString.charAt(k + 1))))
						.intValue());
				arrayOfByte3[2] = ((byte) ((Integer) localObject2.decodeTable
						.get(Character
								.valueOf(paramString.charAt(k + 2))))
						.intValue());
				arrayOfByte3[3] = ((byte) ((Integer) localObject2.decodeTable
						.get(Character
								.valueOf(paramString.charAt(k + 3))))
						.intValue());
				arrayOfByte4[0] = ((byte) (arrayOfByte3[0] << 2 | arrayOfByte3[1] >> 4));
				arrayOfByte4[1] = ((byte) ((arrayOfByte3[1] & 0xF) << 4 | arrayOfByte3[2] >> 2));
				arrayOfByte4[2] = ((byte) ((arrayOfByte3[2] & 0x3) << 6 | arrayOfByte3[3]));
				arrayOfByte2[k / 4 * 3] = arrayOfByte4[0];
				arrayOfByte2[(k / 4 * 3 + 1)] = arrayOfByte4[1];
				arrayOfByte2[(k / 4 * 3 + 2)] = arrayOfByte4[2];
			}
			} catch (NullPointerException localNullPointerException) {
				Log.d("DCPController", "base64 decode error");
				return null;
			}

			String str = new String(arrayOfByte2);
			localObject1 = str.substring(0, str.length() - j);
		}
		return localObject1;
	}

	private void putParam(String paramString1, String paramString2) {
		this.params.put(paramString1, paramString2);
	}

	public final String getParam(String paramString) {
		String str = null;
		if (this.params.containsKey(paramString)) {
			str = (String) this.params.get(paramString);
		}
		return str;
	}
}
