// Stand-in for the stream-config library's out-parameter (com.mobile.streamconfig): carries an error code.
package com.mobile.streamconfig;

public class IntValue {
	public int value;
}
