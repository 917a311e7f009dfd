package com.ralretec.cebu.network;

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

/**
* 
* REST 네트워크 연결을 위한 클래스
*
*/
public class NetworkConnection
{

    /**
     * Each instance keeps its own, and each call overwrites the last value.
     */
    String result = null;
    InputStream isContent = null;
    String tag = "NetworkConnection";
    
    /**
	 * REST 이용하여 데이터 전송하고 전송한 결과를 문자열로 반환 
	 * 
	 * @param req REST 조회어(쿼리)
	 * @param parm REST 조회변수
	 * @param url 전송할 url 주소
	 * @return 받은 결과를 문자열로 반환 
	 * @throws ClientProtocolException
	 * @throws IOException 
	 */
	public String sendData(String req, String parm, String url) throws ClientProtocolException, IOException
	{
		
		HttpPost request = makeHttpPost(req, parm, url);
		
		// A new client is created for every request.
		HttpClient client = new DefaultHttpClient();
	    ResponseHandler<String> reshandler = new BasicResponseHandler();
	    // BasicResponseHandler throws for any status of 300 or above. Otherwise it returns the
	    // body as a string.
	    result = client.execute(request, reshandler);	
		
		return result;
		
	}
	
	/**
	 * REST 이용하여 데이터 전송하고 전송한 결과를inputStream 반환 
	 * 
	 * @param req REST 조회어(쿼리)
	 * @param parm REST 조회변수
	 * @param url 전송할 url 주소
	 * @return 받은 결과를 inputStream 반환
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public InputStream sendData_is(String req, String parm, String url) throws ClientProtocolException, IOException
	{
		
		HttpPost request = makeHttpPost(req, parm, url);
		
		HttpClient client = new DefaultHttpClient();
		// The status code is not checked here. The caller owns the returned stream and must close
		// it to release the connection.
		HttpResponse resp = client.execute(request);
		
		HttpEntity content = resp.getEntity();
		isContent = content.getContent();
		 					
		return isContent;
		
	}
	
	/**
	 * HttpPost 구현
	 * 
	 * @param req REST 조회어(쿼리)
	 * @param parm REST 조회변수
	 * @param url 전송할 url 주소
	 * @return 요청 파라미터를 담은 HttpPost
	 */
	public HttpPost makeHttpPost(String req, String parm, String url)
	{
		
		HttpPost request = new HttpPost(url);
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Exactly one form field is sent, with parm as its name and req as its value. For example,
		// parm "q" and req "a b" give a body of "q=a+b".
		nameValuePairs.add(new BasicNameValuePair(parm, req));
			
		request.setEntity(makeEntity(nameValuePairs));
						
		return request;
		
	}
	
	/**
	 * Entity 구현 (UTF-8 폼 인코딩)
	 */
	public HttpEntity makeEntity(ArrayList<NameValuePair> nameValue)
	{
		
		HttpEntity result = null;
 		
		try {
			// UTF-8 is always supported by Java, so this does not return null in practice.
			result = new UrlEncodedFormEntity(nameValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}

	
}
