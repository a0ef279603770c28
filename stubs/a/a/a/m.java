package a.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the outside zip writer a.a.a.m that packs the save files for a bug report; it
 * hands on to java.util.zip.ZipOutputStream.
 */
public class m extends ZipOutputStream {

	public m(final OutputStream out) {
		super(out);
	}

	/** Start the entry (putNextEntry). */
	public void a(final k entry) throws IOException {
		putNextEntry(entry);
	}

	/** Close the current entry (closeEntry). */
	public void b() throws IOException {
		closeEntry();
	}
}
