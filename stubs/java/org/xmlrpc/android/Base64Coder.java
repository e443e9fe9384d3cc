// Stand-in for the XML-RPC library's Base64Coder: hands on to java.util.Base64.
package org.xmlrpc.android;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {
	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
