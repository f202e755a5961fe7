// Stand-in for the yzy HTTP client's request methods.
package com.yzy.http;

public enum HttpRequestMethod { GET, POST }
