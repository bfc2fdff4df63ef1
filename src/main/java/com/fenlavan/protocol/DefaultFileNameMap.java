package com.fenlavan.protocol;

import java.net.FileNameMap;

/**
The DefaultFileNameMap class gives the content type of a file from the
extension of its name, for the common types.  See also: URLConnection
*/

public class DefaultFileNameMap implements FileNameMap {
	static final String[] types = {
		"au", "audio/basic",
		"bin", "application/octet-stream",
		"class", "application/octet-stream",
		"css", "text/css",
		"gif", "image/gif",
		"htm", "text/html",
		"html", "text/html",
		"jar", "application/java-archive",
		"java", "text/plain",
		"jpeg", "image/jpeg",
		"jpg", "image/jpeg",
		"js", "application/javascript",
		"json", "application/json",
		"pdf", "application/pdf",
		"png", "image/png",
		"txt", "text/plain",
		"wav", "audio/x-wav",
		"xml", "application/xml",
		"zip", "application/zip"
	};

	/**
	Gets the content type of a file from its name.
	@param fileName the name of the file, or a URL's path.
	@return the content type, or null if the extension is not known.
	*/
	public String getContentTypeFor(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot <= fileName.lastIndexOf('/'))
			return(null);
		String ext = fileName.substring(dot + 1).toLowerCase();
		for (int i = 0; i < types.length; i += 2)
			if (types[i].equals(ext))
				return(types[i + 1]);
		return(null);
	}
}
