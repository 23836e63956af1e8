/*
 * Describes one web request: its URL built from an API path, its method, and its headers.
 */
package com.epson.homecraftlabel.net;

public interface IEpsonWebRequestSpec {
	public String getUrl(String api_url);
	public HttpMethod getMethod();
	public String getContentType();
	public String getAccept();
	public String getAuthorization();
}
