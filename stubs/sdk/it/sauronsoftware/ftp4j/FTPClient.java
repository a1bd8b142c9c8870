// Stand-in for ftp4j 1.7 (not served by any registry): hands each call on to commons-net's FTPClient (passive mode, binary type).
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public String[] connect(String host, int port)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (ftp.isConnected()) {
            throw new IllegalStateException("Client already connected to " + host + " on port " + port);
        }
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            FTPException refused = new FTPException(ftp.getReplyString().trim());
            ftp.disconnect();
            throw refused;
        }
        String[] welcome = ftp.getReplyStrings();
        for (int i = 0; i < welcome.length; i++) {
            welcome[i] = welcome[i].replaceFirst("^\\d{3}[ -]", "");
        }
        return welcome;
    }

    public void login(String username, String password)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.login(username, password));
        // Every session here is fixed to passive mode and binary type; this stub has no setPassive
        // or setType as ftp4j does.
        ftp.enterLocalPassiveMode();
        check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
    }

    public void disconnect(boolean sendQuitCommand)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public String currentDirectory()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        String dir = ftp.printWorkingDirectory();
        check(dir != null);
        return dir;
    }

    public void changeDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.changeWorkingDirectory(path));
    }

    public void createDirectory(String directoryName)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.makeDirectory(directoryName));
    }

    public void deleteDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.removeDirectory(path));
    }

    public void deleteFile(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        check(ftp.deleteFile(path));
    }

    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        connected();
        org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles();
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
        FTPFile[] list = new FTPFile[files.length];
        for (int i = 0; i < files.length; i++) {
            list[i] = new FTPFile(files[i]);
        }
        return list;
    }

    /** Stores the file under its own name in the current directory. */
    public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException,
            FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException {
        connected();
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = ftp.storeFileStream(file.getName());
            check(out != null);
            listener.started();
            try {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    listener.transferred(n);
                }
                out.close();
            } catch (IOException e) {
                // aborted() is never called here, since this stub has no abortCurrentDataTransfer
                // as ftp4j does.
                listener.failed();
                throw new FTPDataTransferException(e);
            }
            check(ftp.completePendingCommand());
            listener.completed();
        }
    }

    private void connected() {
        if (!ftp.isConnected()) {
            throw new IllegalStateException("Client not connected");
        }
    }

    /**
     * A negative reply becomes an FTPException carrying only the reply text;
     * FTPIllegalReplyException is never thrown by this stub.
     */
    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw new FTPException(ftp.getReplyString().trim());
        }
    }
}
