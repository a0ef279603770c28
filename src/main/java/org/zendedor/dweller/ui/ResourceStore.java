/*
 * Storage of named entries: callers check, list, size, read, write and delete entries by name.
 * open declares FileNotFoundException and write declares IOException.
 */
package org.zendedor.dweller.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface ResourceStore {

  boolean delete(final String name);

  boolean exists(final String name);

  DataInputStream open(final String name) throws FileNotFoundException;

  String[] list();

  long size(final String name);

  void write(final String name, final ByteArrayOutputStream data) throws IOException;
}
