// Stand-in for ftp4j 1.7 (not served by any registry): one entry of FTPClient.list(), wrapping commons-net's FTPFile.
package it.sauronsoftware.ftp4j;

/**
 * Only getName is offered; ftp4j's FTPFile also gives size, type, link and modification date.
 */
public class FTPFile {
    private final org.apache.commons.net.ftp.FTPFile file;

    FTPFile(org.apache.commons.net.ftp.FTPFile file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }
}
