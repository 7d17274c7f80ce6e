package com.umeng.analytics.d;

/**
 * Stand-in for umeng analytics' error status: a is an error, b is not.
 */
public enum h {
	a, b
}
