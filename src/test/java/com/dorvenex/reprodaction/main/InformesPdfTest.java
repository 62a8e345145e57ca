/*
 * Checks the share menu item, which writes the current tab's content to a PDF in the cache's
 * documents folder. The PDF is offered through a chooser as a content URI with read permission.
 * share clicks the item, checks the intents and the file's header, and extracts the first page's
 * text for the test to search.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InformesPdfTest {

	/** Shares through the menu item and returns the PDF's text, checking the chooser it opens. */
	static String share(MainActivity main, String file) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.dorvenex.reprodaction.main.fileprovider/documents/" + file, uri.toString());
		File pdf = new File(new File(main.getCacheDir(), "documents"), file);
		// The first four bytes, read as ISO-8859-1, must be the PDF signature, so the file holds a
		// PDF and is not empty.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
		return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
	}

	@Test
	public void sharesTheDailyListAndTheActiveProtocolsAsPdf() throws Exception {
		SQLiteDatabase db = Pantalla.db();
		Pantalla.aplicacio(db, 1, "A1", "2 ml de Cystoreline", HoyFragmentTest.dia(0), 8, "Granja Sol");
		Pantalla.aplicacio(db, 2, "B2", "Inseminación Artificial", HoyFragmentTest.dia(3), 8, "Granja Luna");
		db.close();

		MainActivity main = Pantalla.main(0);
		String text = share(main, "Vista_Diaria_reprodAction.pdf");
		// Tab 0 shows only today's row, so the second cow, dated three days ahead, is left out of
		// the daily PDF.
		assertTrue(text, text.contains("A1") && text.contains("2 ml de Cystoreline") && !text.contains("B2"));

		// Going back a day leaves the list empty; sharing then only shows a toast and starts no
		// activity.
		Pantalla.tab(main, 0).getView().findViewById(R.id.imageView).performClick();
		shadowOf(main).clickMenuItem(R.id.action_share);
		assertEquals("Ninguna tarea para compartir", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Tab 2 writes a file under a different name. The test waits for its one row first, so the
		// PDF is built from loaded data, and that row must be the second cow's.
		main.mViewPager.setCurrentItem(2);
		Pantalla.rows((ListView) Pantalla.tab(main, 2).getView().findViewById(android.R.id.list), 1);
		text = share(main, "Protocolos_Activos_reprodAction.pdf");
		assertTrue(text, text.contains("B2") && text.contains("Granja Luna") && !text.contains("A1"));
	}
}
