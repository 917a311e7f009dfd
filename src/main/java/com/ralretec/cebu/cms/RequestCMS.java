/*
 * Sends HTTP POST requests with URL-encoded UTF-8 form bodies, built by makeHttpPost and
 * makeEntity, and returns either the raw response stream or the body as a string. Each call
 * creates a new DefaultHttpClient.
 */
package com.ralretec.cebu.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RequestCMS 
{
	String tag = "NetworkConnection";
	private InputStream isContent = null;
	
	/**
	 * parm is the form field name and req is its value. The returned entity stream is also kept in
	 * isContent, and the caller must read and close it.
	 */
	public InputStream sendData_is(String req, String parm, String url) throws ClientProtocolException, IOException
	{
		HttpPost request = makeHttpPost(req, parm, url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse resp = client.execute(request);
		HttpEntity content = resp.getEntity();
		isContent = content.getContent();
		
		return isContent;
	}
	
	
	/**
	 * BasicResponseHandler returns the body as a string and throws HttpResponseException for
	 * status codes of 300 and above.
	 */
	public String sendData(String[] req, String[] parm, String url) throws ClientProtocolException, IOException
	{
		HttpPost request = makeHttpPost(req, parm, url);
		request.setHeader("Content-type",
		"application/x-www-form-urlencoded; charset=UTF-8");
		request.addHeader("Connection", "Keep-Alive");
	      HttpClient client = new DefaultHttpClient();
	      ResponseHandler<String> reshandler = new BasicResponseHandler();
	      return client.execute(request, reshandler); // Execute HTTP Post
	}
	
	public InputStream sendData_is(String[] req, String[] parm, String url) throws ClientProtocolException, IOException
	{
		HttpPost request = makeHttpPost(req, parm, url);
	      HttpClient client = new DefaultHttpClient();
	      HttpResponse resp = client.execute(request);
	      HttpEntity content = resp.getEntity();
	        isContent = content.getContent();
	      return isContent;
	}
	
	public HttpPost makeHttpPost(String req, String parm, String url) 
	{
		HttpPost request = new HttpPost(url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(parm, req));
		request.setEntity(makeEntity(nameValuePairs));
		return request;
	}
	
	public HttpPost makeHttpPost(String[] req, String[] parm, String url) 
	{
		HttpPost request = new HttpPost(url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Pairs parm[i] as the field name with req[i] as its value. parm must be at least as long
		// as req; any extra entries in parm are ignored.
		for(int i =0;i<req.length;i++)
		{
			nameValuePairs.add(new BasicNameValuePair(parm[i], req[i]));
		}
		request.setEntity(makeEntity(nameValuePairs));
		return request;
	}
	
	public HttpEntity makeEntity(ArrayList<NameValuePair> nameValue)
	{
		HttpEntity result = null;
		try {
			// Every Java platform supports UTF-8, so the null result after the catch is not
			// expected in practice.
			result = new UrlEncodedFormEntity(nameValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	
	}
}
