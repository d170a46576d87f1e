/*
 * Defines four named build environment constants with no other behaviour.
 */
package com.garlatro.exigo.util;

public enum ExigoBuildEnvironment 
{
	DEV,
	QA,
	UA,
	PRODUCTION
}
