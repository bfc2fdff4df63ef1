/*
 * Reads characters from a file by wrapping a FileInputStream, opened from a File, descriptor or
 * name, in a default-converter InputStreamReader.
 */
package java.io;

/**
 *  Read characters from files.
 */
public class FileReader extends InputStreamReader
{
	public FileReader(File file) throws FileNotFoundException
	{
		super(new FileInputStream(file));
	}
	public FileReader(FileDescriptor descr) 
	{
		super(new FileInputStream(descr));
	}
	public FileReader(String fileName) throws FileNotFoundException
	{
		super(new FileInputStream(fileName));
	}
}
