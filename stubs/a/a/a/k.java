package a.a.a;

import java.util.zip.ZipEntry;

/**
 * Stand-in for the outside zip entry a.a.a.k written by a.a.a.m; it is a java.util.zip.ZipEntry.
 */
public class k extends ZipEntry {

	public k(final String name) {
		super(name);
	}
}
