/*
 * A plain holder that pairs a check image string with an auth token.
 */
package com.garlatro.exigo.rest;

public class ProcessCheckImageRequest {
	public String CheckImage;
	public String AuthNZToken;
}
