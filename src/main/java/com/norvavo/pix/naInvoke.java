/*
 * Java declarations of two native methods: a string callback and a pause-mode setter.
 */
package com.norvavo.pix;

public class naInvoke {
	public static native void doCallback(String str);
	public static native void setPauseMode(int pause);
}
