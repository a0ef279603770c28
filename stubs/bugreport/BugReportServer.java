package bugreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the bug-report server behind http://files.example/bugs/handlebugreport.php, which
 * GameHandler.sendBugReport uploads the packed save files to. It accepts the multipart/form-data
 * POST that FileUpload.uploadFile sends and keeps each uploaded file, under the name the part
 * gives, in a folder. The start command starts it; the name files.example reaches it through the
 * JVM's -Djdk.net.hosts.file.
 */
public final class BugReportServer implements HttpHandler {

	/** The path of the upload URL. */
	public static final String PATH = "/bugs/handlebugreport.php";

	private final File folder;
	private HttpServer server;

	/**
	 * @param folder
	 *            where uploaded files are kept
	 */
	public BugReportServer(final File folder) {
		this.folder = folder;
	}

	/**
	 * Listen on the given address and port (80 for the upload URL).
	 */
	public void start(final String address, final int port) throws IOException {
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext(PATH, this);
		server.start();
	}

	/**
	 * Stop listening.
	 */
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Keep the file of a multipart upload; answer 200 when one was kept, 400 otherwise.
	 */
	public void handle(final HttpExchange exchange) throws IOException {
		int status = 400;
		String answer = "no file";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if ("POST".equals(exchange.getRequestMethod()) && type != null
				&& type.indexOf("boundary=") >= 0) {
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
			File kept = keepFile(body, boundary);
			if (kept != null) {
				status = 200;
				answer = "OK " + kept.getName();
				System.out.println("BugReportServer: kept " + kept + " (" + kept.length() + " bytes)");
			}
		}
		byte[] reply = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	// -----------------------------------------------------------------------

	/**
	 * Write the first part that carries a filename into the folder and return it, or null.
	 */
	private File keepFile(final byte[] body, final String boundary) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
			if (headersEnd < 0) {
				return null;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, "ISO-8859-1");
			int dataStart = headersEnd + 4;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), dataStart);
			if (next < 0) {
				return null;
			}
			int nameAt = headers.indexOf("filename=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + "filename=\"".length());
				name = new File(name.substring(0, name.indexOf('"'))).getName();
				File file = new File(folder, name);
				FileOutputStream out = new FileOutputStream(file);
				out.write(body, dataStart, next - dataStart);
				out.close();
				return file;
			}
			start = next + 2;
		}
		return null;
	}

	private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}
}
