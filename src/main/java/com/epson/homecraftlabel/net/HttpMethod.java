/*
 * Lists the HTTP verbs that a request spec can report through getMethod.
 */
package com.epson.homecraftlabel.net;

public enum HttpMethod {
	GET,
	POST,
	PUT,
	DELETE;
}
