package com.talnolor.shell.delegate;

/**
 * Registered with SelritraAPI at start; the game's side of the channel's calls.
 */
public class PayDelegate {
}
