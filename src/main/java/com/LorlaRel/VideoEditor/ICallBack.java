/*
 * Single callback whose onComplete receives its result as a plain Object.
 */
package com.LorlaRel.VideoEditor;

public interface ICallBack {
	public void onComplete(Object object);
}
