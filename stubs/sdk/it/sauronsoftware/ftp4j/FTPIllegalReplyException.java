// Stand-in for ftp4j 1.7 (not served by any registry): a reply the client cannot read.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
