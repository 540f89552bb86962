/*
 * Declares two callbacks that hand an untyped result object back.
 */
package com.LorlaRel.VideoEditor.component;

public interface ICallBackVideo {
    void onComplete(Object obj);
    void onCompleteResult(Object obj);
}
