// Stand-in for ftp4j 1.7 (not served by any registry): an I/O error on the data connection of a transfer.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(Throwable cause) {
        super(cause);
    }
}
