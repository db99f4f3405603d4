/*
 * Maps the C, V and X key codes, boxed as Integers, to the copy, paste and cut clipboard action
 * names.
 */
package com.melrinia.plaf;

import java.awt.event.KeyEvent;
import java.util.HashMap;

final class ClipboardKeyMap extends HashMap {
	
 	ClipboardKeyMap(MelriniaLookAndFeel laf){
 		
		put(KeyEvent.VK_C, "copy-to-clipboard");
		
		put(KeyEvent.VK_V, "paste-from-clipboard");
		
		put(KeyEvent.VK_X, "cut-to-clipboard");
	}
}
