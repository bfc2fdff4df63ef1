package com.fenlavan.tininet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * The board's /etc/.tininet is the host's on the stand-in: a test that changes the host or domain
 * name takes this before and restores it afterwards (TININet's names, and the file as it was, or
 * no file).
 */
public class HostFile
{
    public static final Path PATH = Paths.get("/etc/.tininet");

    private final byte[] content;
    private Set<PosixFilePermission> permissions;
    private final String host, domain;

    public HostFile() throws Exception
    {
        content = Files.exists(PATH) ? Files.readAllBytes(PATH) : null;
        if (content != null)
            permissions = Files.getPosixFilePermissions(PATH);
        // reading the names writes the file when there is none
        host = TININet.getHostname();
        domain = TININet.getDomainname();
    }

    public void restore() throws Exception
    {
        TININet.setHostname(host);
        TININet.setDomainname(domain);
        if (content == null)
        {
            Files.deleteIfExists(PATH);
            return;
        }
        Files.write(PATH, content);
        Files.setPosixFilePermissions(PATH, permissions);
    }
}
