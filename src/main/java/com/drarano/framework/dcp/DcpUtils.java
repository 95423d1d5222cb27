package com.drarano.framework.dcp;

import android.text.TextUtils;

import com.drarano.codec.CustomBase64Codec;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Utility class for DCP
 * 
 */
public final class DcpUtils {
	
	/**
	 * Convert bytes to MAC address
	 * 
	 * @param buf
	 * @return MAC address
	 */
	public static String bytesToMac(byte[] buf) {
		
		int i = buf[0] & 0x00FF;
		String mac;
		
		if ( i > 15) {
			mac = Integer.toHexString(i);
		} else {
			mac = "0" +  Integer.toHexString(i);
		}

		for (int j = 1; j < 6; j++) {
			i = buf[j] & 0x00FF;

			if ( i > 15) {
				mac += ":" + Integer.toHexString(i);
			} else {
				mac += ":0" + Integer.toHexString(i);
			}
		}
		mac = mac.toLowerCase();
		return mac;
	}
	

	/**
	 * Convert MAC address to bytes
	 * 
	 * @param mac
	 * @return Bytes of MAC address
	 */
	public static byte[] macToBytes(String mac) {
		byte[] result = new byte[6];
		StringTokenizer tokens = new StringTokenizer(mac, ":");
		if (tokens.countTokens() == 6) {
			int i = 0;
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				int part = Integer.valueOf(token, 16).intValue();
				result[i] = (byte) part;
				i++;
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Convert DCP message to DCP device object
	 * 
	 * @param msg
	 *            DCP message
	 * @return DcpDevice object
	 */
	public static DcpDevice toDevice(DcpMessage msg) {
		HashMap<String, String> param = msg.params;

		DcpDevice result = new DcpDevice();

		String type = param.get("D");
		if (type != null && !"".equals(type))
			result.deviceType = type.trim();

		if (param.get("W") != null && !"".equals(param.get("W")))
			result.channel = Integer.parseInt(param.get("W").trim());

		String model = param.get("V");
		if (model != null && !"".equals(model))
			result.extraInfo = model.trim();

		if (param.get("G") != null && !"".equals(param.get("G"))) {
			result.registered = Integer.parseInt(param.get("G").trim()) == 1 ? true : false;
		}

		if (param.get("C") != null && !"".equals(param.get("C"))) {
			result.protocolMode = Integer.parseInt(param.get("C").trim());
		}

		if (param.get("P") != null && !"".equals(param.get("P"))) {
			result.version = param.get("P").trim();
		} else {
			result.version = "1.0";
		}

		String id = param.get("M");

		if (id != null && !TextUtils.isEmpty(id.trim()))
			result.deviceId = id.trim();

		String localIPAddress = param.get("I");
		if (localIPAddress != null && !"".equals(localIPAddress)) {
			result.localAddress = localIPAddress.trim();
		}

		if (param.get("N") != null && !"".equals(param.get("N"))) {
			result.hostName = new String(new CustomBase64Codec().decode(param.get("N")));
		}

		if (param.get("F") != null && !"".equals(param.get("F")))
			result.secret = param.get("F");
		
		if (param.get("H") != null && !"".equals(param.get("H")))
			result.extraInfo2 = param.get("H");

		return result;
	}
	

	/**
	 * Method to perform MD5 hash on string
	 * 
	 * @param message
	 *            Message to be hashed
	 * @return Hashed string
	 */
	public static String md5(String message) {
		MessageDigest md;
		String result = "";
		try {
			if (message != null) {
				md = MessageDigest.getInstance("MD5");
				md.update(message.getBytes());

				byte[] hash = md.digest();
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < hash.length; i++) {
					if ((hash[i] & 0xff) < 0x10) {
						sb.append("0");
					}
					sb.append(Integer.toHexString(hash[i] & 0xff));
				}
				result = sb.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Method to encode the values of the fields P, 7, 8, 11 and 18,
	 * like "P=1234;8=a123;"
	 * 
	 * @param fields
	 *            Fields to be encoded
	 * @return Encoded fields string
	 */
	public static String encodeFields(String fields){
		String[] pieces;
		String result = "";
		
		pieces = fields.split(";");
		for(int i=0;i<pieces.length;i++){
			if(pieces[i].startsWith("P=")){
				pieces[i] = "P=" + new CustomBase64Codec().encode((pieces[i].substring(2,pieces[i].length())));
			}
			if(pieces[i].startsWith("7=")){
				pieces[i] = "7=" + new CustomBase64Codec().encode((pieces[i].substring(2,pieces[i].length())));
			}
			if(pieces[i].startsWith("8=")){
				pieces[i] = "8=" + new CustomBase64Codec().encode((pieces[i].substring(2,pieces[i].length())));
			}
			if(pieces[i].startsWith("11=")){
				pieces[i] = "11=" + new CustomBase64Codec().encode((pieces[i].substring(3,pieces[i].length())));
			}
			if(pieces[i].startsWith("18=")){
				pieces[i] = "18=" + new CustomBase64Codec().encode((pieces[i].substring(3,pieces[i].length())));
			}
		}
		
		for(int i=0;i<pieces.length;i++){
			if(i==0){
				result = pieces[i];
			}else{
				result = result + ";" + pieces[i];
			}
		}
				
		return result;
	}
}
