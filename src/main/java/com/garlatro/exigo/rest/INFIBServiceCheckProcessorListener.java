package com.garlatro.exigo.rest;

import com.garlatro.exigo.CheckInfo;

/*
 * rest composes the listener interfaces and binds them to specific activities
 */
public interface INFIBServiceCheckProcessorListener {
	
	/**
	 * ProcessImage completed and results are given to the parameter
	 */
	public void onWebAPIProcessImageComplete(CheckInfo ci);
	
}
