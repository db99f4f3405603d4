/*
 * Runs the formatter's main as a self check, then rebuilds main's sample thesaurus and checks that
 * formatting a reference fills the template and takes the row's colour.
 */
package com.melrinia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melrinia.awtx.ColorObject;
import com.melrinia.document.ObjectContent;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.Topic;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class TemplatePushChannelFormaterTest {

	@Test
	void selfCheckRunsAndItsFormaterFillsTheTemplate() {
		TemplatePushChannelFormater.main(new String[0]);

		// the sample of main: the reference item with ID 0
		Thesaurus texi = new Thesaurus("");
		Topic columns = new Topic("item", new ObjectContent());
		columns.addItem("COLOR", "000000", "String");
		columns.addItem("ID", "0", "String");
		columns.addItem("VALUE", "Новый", "String");
		texi.addTopic(columns);
		TemplatePushChannelFormater f = new TemplatePushChannelFormater("", texi, "{0} ({1} из {2})");

		// "0;3/7" names the row with ID 0, whose VALUE fills {0}, while 3 and 7 fill {1} and {2};
		// its COLOR "000000" gives black.
		ColorObject o = (ColorObject) f.format("0;3/7");
		assertEquals("Новый (3 из 7)", o.getObj());
		assertEquals(Color.BLACK, o.getColor());
		// Without a part after ';', only the bare VALUE comes back.
		assertEquals("Новый", ((ColorObject) f.format("0")).getObj());
	}
}
