/*
 * Request kinds callers pass to HttpUtil; POST is the only constant.
 */
package com.lenovo.pop.parser;

public enum HttpMethod {
	POST
}
