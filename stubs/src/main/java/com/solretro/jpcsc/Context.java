package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's context (outside code, not available here): a plain
 * stand-in with no PC/SC device, so it lists no readers and connects to no card. The smart-card
 * code reaches real readers through javax.smartcardio instead.
 */
public class Context {
	private boolean established;

	public void EstablishContext(int scope, String reserved1, String reserved2) {
		established = true;
	}

	public String[] ListReaders() {
		check();
		return new String[0];
	}

	public void GetStatusChange(int timeout, State[] states) {
		check();
		for (int i = 0; i < states.length; i++) {
			states[i].dwEventState = PCSC.STATE_EMPTY;
		}
	}

	public Card Connect(String reader, int shareMode, int protocols) {
		check();
		throw new PCSCException("No reader " + reader);
	}

	private void check() {
		if (!established) {
			throw new PCSCException("Context not established");
		}
	}
}
