/*
 * Posts a Base64 check image string to the image-processing Web API in the background and maps the
 * JSON reply onto CheckInfo. doInBackground sets a JSON content type, limits RestTemplate to one
 * Jackson converter and issues a POST. onPostExecute passes the resulting CheckInfo to the
 * listener on the UI thread, or null after any failure.
 */
package com.garlatro.exigo.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garlatro.exigo.CheckInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Spawn a thread to call the restful call to web api for processing the image
 */
final class ProcessWebAPICheckImage extends AsyncTask<String, Void, CheckInfo> {

	INFIBServiceCheckProcessorListener listener = null;

	public ProcessWebAPICheckImage(INFIBServiceCheckProcessorListener listener) {
		this.listener = listener;
	}

	@Override
	protected CheckInfo doInBackground(String... params) {
		RestTemplate restTemplate = new RestTemplate(true);
		// The URL is built from WebAPITestURL rather than ExigoUrlRoot, so it does not follow
		// NFIBDomain.
		String url = NFIBServiceProxy.WebAPITestURL + "/AMP"; // using ProcessCheck service
		CheckInfo result = null;
		try {
			String checkImage = params[0];
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("application", "json"));
			// The body is the bare Base64 string, not a ProcessCheckImageRequest. Jackson
			// therefore writes it as a single JSON string literal.
			HttpEntity<?> requestEntity = new HttpEntity<Object>(checkImage, requestHeaders);
	
			// add ability to parse json
			List<HttpMessageConverter<?>> list = new ArrayList<HttpMessageConverter<?>>();
			MappingJacksonHttpMessageConverter msg = new MappingJacksonHttpMessageConverter();
			list.add(msg);
			// This replaces every default converter that RestTemplate(true) installed, so both the
			// request and the CheckInfo response go through Jackson alone.
			restTemplate.setMessageConverters(list);
	
			// make the call
			ResponseEntity<CheckInfo> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, CheckInfo.class);
			result = responseEntity.getBody();
		} catch (RestClientException restExc) {
			String errorMessage = restExc.getMessage();
			Log.d("Error authenticating ExigoService:  ", errorMessage);
			Crashlytics.logException(restExc);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			Log.d("Error authenticating ExigoService:  ", errorMessage);
			Crashlytics.logException(e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(CheckInfo result) {
		super.onPostExecute(result);
		listener.onWebAPIProcessImageComplete(result);
	}
}
;
