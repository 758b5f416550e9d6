/*
 * Static slots written by setters and read by getters, shared by every caller in the process; a
 * getter returns null until its setter has run, and each set replaces the earlier value.
 */
package com.selritra.api;

/**
 * Holds the channel's handlers and the game's delegates, registered at start and read back by
 * the callers.
 */
public class SelritraAPI {
	/**
	 * Passing null to a setter clears its slot.
	 */
	private static ILoginHandler loginHandler;
	private static ICommonHandler commonHandler;
	private static IEventsHandler eventsHandler;
	private static IPayHandler payHandler;
	private static ISrvPartitionHandler srvPartitionHandler;
	/**
	 * Delegates are kept as plain Object, so callers cast them to their own types.
	 */
	private static Object commonDelegate;
	private static Object loginDelegate;
	private static Object payDelegate;
	private static Object srvPartitionDelegate;

	public static void setLoginHandler(ILoginHandler handler) {
		loginHandler = handler;
	}

	public static ILoginHandler getLoginHandler() {
		return loginHandler;
	}

	public static void setCommonHandler(ICommonHandler handler) {
		commonHandler = handler;
	}

	/**
	 * Callers such as IxbetroHelper call methods on the result directly, so the common handler
	 * must be set before them.
	 */
	public static ICommonHandler getCommonHandler() {
		return commonHandler;
	}

	public static void setEventsHandler(IEventsHandler handler) {
		eventsHandler = handler;
	}

	public static void setPayHandler(IPayHandler handler) {
		payHandler = handler;
	}

	public static IPayHandler getPayHandler() {
		return payHandler;
	}

	public static void setSrvPartitionHandler(ISrvPartitionHandler handler) {
		srvPartitionHandler = handler;
	}

	public static void setCommonDelegate(Object delegate) {
		commonDelegate = delegate;
	}

	public static void setLoginDelegate(Object delegate) {
		loginDelegate = delegate;
	}

	public static Object getLoginDelegate() {
		return loginDelegate;
	}

	public static void setPayDelegate(Object delegate) {
		payDelegate = delegate;
	}

	public static void setSrvPartitionDelegate(Object delegate) {
		srvPartitionDelegate = delegate;
	}
}
