/*
 * Callback through which the SDK asks the game to exit.
 */
package com.bp.sdkmini;

public interface BPMiniListener {

	void callback(String what);
}
