package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's constants (outside code, not available here), with the
 * values of the PC/SC interface.
 */
public class PCSC {
	public static final int SCOPE_USER = 0;
	public static final int SCOPE_SYSTEM = 2;
	public static final int SHARE_EXCLUSIVE = 1;
	public static final int SHARE_SHARED = 2;
	public static final int PROTOCOL_T0 = 1;
	public static final int PROTOCOL_T1 = 2;
	public static final int PROTOCOL_ANY = PROTOCOL_T0 | PROTOCOL_T1;
	public static final int STATE_UNAWARE = 0x0000;
	public static final int STATE_EMPTY = 0x0010;
	public static final int STATE_PRESENT = 0x0020;
}
