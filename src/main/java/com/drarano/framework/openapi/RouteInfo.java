/*
 * Serves as one serializable record of public fields for route, network, display and account
 * values, with two small nested types. Apart from getValue and setValue, which read and write
 * through the nested Holder, the class has no logic and checks nothing.
 */
package com.drarano.framework.openapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RouteInfo implements Serializable {
	
	/**
	 * Nested types must be Serializable too, since an instance field of a non-serializable type
	 * would make serializing a RouteInfo fail.
	 */
	public final static class Region implements Serializable {
		public String label ;
		public String first = "" ;
		public String second = "" ;
		public float width ;
		public float height ;
	}
	
	public final static class Holder implements Serializable {
		public String value = "" ;
	}
	
	/**
	 * Some fields, such as id, token, macAddress, ipAddress and version, start as null while most
	 * strings start as "", so readers must not assume they are non-null.
	 */
	public String id ;		//ID	
	public String host = "";//主机名	
	public String path = "";//路径
	public String query = "";//查询参数	
	public String fragment = "";//片段
	public String user = "";//用户
	public int mode = 0;//模式

	public String name = "";//名称
	public String label = "";//标签
	public String description = "";//描述
	
	/**
	 * Package-private, unlike most fields, so only code in this package reads or sets it.
	 */
	String sourceHost = "";//源主机
	String sourcePath = "";//源路径
	
	public String target = "" ;//目标网络
	public String gateway = "" ;//	网关地址
	public String netmask = "" ;//	子网掩码
	public String metric = "" ;//	跳点数
	/**
	 * These are Boolean wrappers rather than boolean, so they can hold null if it is assigned,
	 * even though they start as false.
	 */
	public Boolean enabled = false ;//是否启用	
	public Boolean active = false ;//有效路由
	public String destination = "";//目标主机
	public Boolean dynamic = false ;//动态路由
	public String protocol = "";//路由协议
	public int priority = 0 ;//	优先级
	public String iface = "" ;//	出接口
	public String nextHop = "" ;//	下一跳
	public String comment = "";//备注

	String source = "";//源名称
	
	/**
	 * Public and replaceable, so it may be null; getValue and setValue handle that case.
	 */
	public Holder holder = new Holder() ;
	
	/**
	 * Returns null when holder is null, otherwise holder.value, which is "" on a fresh instance.
	 */
	public String getValue() {
		if ( holder == null) return null ;
		return holder.value ;
	}
	
	/**
	 * Recreates the holder first if it was nulled, so a set value is never lost.
	 */
	public void setValue(String v) {
		if ( holder == null) {
			holder = new Holder() ;
		}
		holder.value = v ;
	}
	
	public Region region = new Region() ;
	
	public boolean visible = false ;
	public String tag = "" ;
	
	public List<String> tags = new ArrayList<String>() ;
	
	public String macAddress;
	public String ipAddress;
	public String version;

	// The signed-in account record, as the cloud calls fill it and the account screens read it.
	public String account = "";
	public String email = "";
	public String lastEmail = "";
	public String password = "";
	public String username = "";
	public String token;
	public String accessToken = "";
	public String apiToken = "";
	public String apiSite = "";
	public String userId = "";
	public String loginId = "";
	public String ownerId = "";
	public String ownerToken = "";
	public String timezone = "";
	public String deviceId = "";
	public String routeContext = "";
	public String authCode = "";
	public String activePolicyId = "";
	public String activeScheduleId = "";
	public boolean verified = false;
	public boolean verifyExpired = false;
	public boolean accessEnabled = false;
	public List<String> savedAccounts = new ArrayList<String>();
	public List<String> devices = new ArrayList<String>();
	public List<String> locations = new ArrayList<String>();

	public int port;
	public String scheme = "";
	public String method = "";
	public String header = "";
	public String body = "";
	public String mask = "";
	public String origin = "";
	public String wan = "";
	public String lan = "";
	public String dns = "";
	public int status;
	public int timeout;
	public String userAgent = "";
	public String via = "";
	public String nat = "";
}
