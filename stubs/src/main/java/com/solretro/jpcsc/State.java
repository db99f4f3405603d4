package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's reader state (outside code, not available here).
 */
public class State {
	public String szReader;
	public int dwCurrentState;
	public int dwEventState;

	public State(String reader, int currentState) {
		this.szReader = reader;
		this.dwCurrentState = currentState;
	}
}
