/*
 * Posts JSON requests of the form {"method": name, "param": object} to one fixed URI and parses
 * the reply body as a JSONObject. One HttpPost and one DefaultHttpClient are built in the
 * constructor and reused for every call. They are set up with 10-second connect and read timeouts
 * and with Expect: 100-continue off. Optional username/password credentials are registered for the
 * URI's host and port. callEx wraps callEx2 with retries.
 */
package kr.vallenix.component;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JsonClient {
	
	private HttpParams httpParameters;
	private HttpPost postMethod;
	private HttpClient client;
	
	public JsonClient(URI uri){
		Log.d("== JsonClient == ",uri.toString());
		
		// The String and URL constructors all lead here; expect-continue is disabled on both the
		// request and the client parameters so the body is sent without waiting for an interim 100
		// response.
		postMethod = new HttpPost(uri);

		postMethod.setHeader("Content-Type","application/json");
		
		httpParameters = postMethod.getParams();
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		
		client =new DefaultHttpClient();

		client.getParams().setParameter("http.protocol.expect-continue", false);
		
		// Both timeouts are 1000 * 10 = 10000 ms.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				new Integer(1000*10));

		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				new Integer(1000*10));
	}
	
	public JsonClient(String url){
		this(URI.create(url));
	}
	
	public JsonClient(URL url){
		this(URI.create(url.toExternalForm()));
	}
	
	public JsonClient(URI uri,String user,String password){
		this(uri);
		// Credentials are scoped to the URI's host and port in any realm; when the URI has no
		// explicit port, getPort() is -1, which AuthScope treats as any port.
		Credentials defaultcreds = new UsernamePasswordCredentials(
			user, password);
		((DefaultHttpClient)client).getCredentialsProvider().setCredentials(
				new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM),defaultcreds);
	}
	
	public JsonClient(String url,String user,String password){
		this(URI.create(url),user,password);
	}
	
	public JsonClient(URL url,String user,String password){
		this(URI.create(url.toExternalForm()), user, password);
	}
	

	public void setBasicAuthentication(String user,String password){
		// Registers credentials after construction for the same host and port scope, replacing any
		// set earlier for that scope.
		Credentials defaultcreds = new UsernamePasswordCredentials(
				user, password);
		((DefaultHttpClient)client).getCredentialsProvider().setCredentials(
				new AuthScope(postMethod.getURI().getHost(),
						postMethod.getURI().getPort(),
						AuthScope.ANY_REALM),defaultcreds);
	}
	
	public JSONObject callEx2(String method,JSONObject param) throws Exception{
		String jsonHightlights = "";
		try{
					
			// One attempt: the shared HttpPost gets a fresh UTF-8 body before each execute. A
			// status other than 200, an I/O error or a reply that is not a JSON object all end in
			// the same generic "JsonClient Error" after the cause's stack trace is printed.
			JSONObject tmp = new JSONObject(); // Json数据类型
		
			tmp.put("method", method);
			tmp.put("param", param);
		
			jsonHightlights = tmp.toString(); // 参数写入
		
			Log.d("JSON REQUEST ",jsonHightlights);
			StringEntity se = new StringEntity(jsonHightlights, HTTP.UTF_8);
			
			postMethod.setEntity(se);

			HttpResponse response = client.execute(postMethod);
			
			int code=response.getStatusLine().getStatusCode();

			if(code==HttpStatus.SC_OK){
				BufferedReader reader = new BufferedReader(
					    new InputStreamReader(response.getEntity().getContent(), "utf-8"));
				
				// builder and temper collect the same text, one for parsing and one for the log;
				// lines are joined without newlines, which JSON parsing does not need.
				StringBuilder builder = new StringBuilder();
				String temper="";
				for (String line = null; (line = reader.readLine()) != null;) {
				    builder.append(line);
				    temper+=line;
				}
				Log.d("JSON RESPONSE HTTP",temper);
				JSONObject json;
				
				json=new JSONObject(builder.toString());
				Log.d("JSON RESPONSE JSON",String.valueOf(json));
				return json;
			}else
				throw new Exception("HTTP status code: "+code+ " != "+HttpStatus.SC_OK);
	       
		}catch (Exception e){
			e.printStackTrace();
			
			throw new Exception("JsonClient Error");
		}
	}
	
	// tries the call up to three times before giving up
	public JSONObject callEx(String method,JSONObject param) throws Exception{
		// Each retry reposts the same method and param immediately; if all three fail, only the
		// first failure's stack trace is printed here and the generic "JsonClient Error" is
		// thrown.
		try{
			return callEx2(method, param);
		}catch(Exception e1){
			try{
				return callEx2(method, param);
			}catch(Exception e2){
				try{
					return callEx2(method, param);
				}catch(Exception e3){
					 e1.printStackTrace();
					throw new Exception("JsonClient Error");
				}
			}
		}
	}
}
