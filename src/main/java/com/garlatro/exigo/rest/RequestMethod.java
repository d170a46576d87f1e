package com.garlatro.exigo.rest;

/*
 * The enumeration of types of request methods
 */
public enum RequestMethod {
	GET,
	POST
}
