// Stand-in for ftp4j 1.7 (not served by any registry): a negative reply of the FTP server.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    /**
     * Holds only the reply text; ftp4j's FTPException also carries the numeric reply code through
     * getCode().
     */
    public FTPException(String reply) {
        super(reply);
    }
}
