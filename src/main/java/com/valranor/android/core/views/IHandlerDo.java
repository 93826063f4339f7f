/*
 * Callback that takes a Message and applies it to the UI.
 */
package com.valranor.android.core.views;

import android.os.Message;

/**
 * 处理handler子线程发来的消息
 *
 */

public interface IHandlerDo {
	void doUI(Message msg);
}
