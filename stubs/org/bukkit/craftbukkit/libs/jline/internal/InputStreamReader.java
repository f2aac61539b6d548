// Stand-in of the server jar's reader: java.io's reader in UTF-8.
package org.bukkit.craftbukkit.libs.jline.internal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamReader extends java.io.InputStreamReader {
	public InputStreamReader(InputStream in) { super(in, StandardCharsets.UTF_8); }
}
