/*
 * One callback taking the nested EventArgs type declared below.
 */
package com.selritra.api;

public interface IEventsHandler {

	void onEvent(EventArgs argv);

	public static class EventArgs {
	}
}
