/*
 * Uploads one local file to an FTP server through a single shared ftp4j FTPClient and reports the
 * result to a Handler taken from the calling activity. Connect only records host, port and
 * credentials. UpLoadFile then starts the upload task at once if the client is connected, or
 * queues a connect command on a five-thread pool; the connect-success message on the internal
 * handler then starts the upload. Other server commands are Runnable FtpCmd subclasses built by
 * CmdFactory, which post their outcome to that internal handler. CloseService disconnects and
 * shuts the pool down, ending the service.
 */
package com.cylenor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylenor.bananatree.PersonActivity;
import com.cylenor.suystore.ApplyActivity;
import com.cylenor.suystore.CommentOrderActivity;
import com.cylenor.suystore.LoginActivity;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class FTPService {
    private static String TAG = "res";
    private final static int MAX_THREAD_NUMBER = 5;
    /**
     * Upper bound, in milliseconds, that CloseService waits for the disconnect thread before
     * shutting the pool down.
     */
    private final static int MAX_DAMEON_TIME_WAIT = 2 * 1000;
    private ExecutorService mThreadPool;
    private FTPClient mFTPClient;
    private CmdFactory mCmdFactory;
    private String mFTPHost;
    private int mFTPPort;
    private String mFTPUser;
    private String mFTPPassword;
    /**
     * Loop flag for DameonFtpConnector; CloseService clears it so the loop ends after its current
     * sleep.
     */
    private boolean mDameonRunning = true;
    private Object mLock = new Object();
    /**
     * Path recorded by UpLoadFile so the upload can be started later from mHandler, once a queued
     * connect succeeds.
     */
    private String mUploadFile;
    /**
     * Set by CmdLIST to the server's working directory before each listing.
     */
    private String mCurrentPWD;
    private Context context;
    private Handler mGlobalHandler = null;
    /**
     * type picks which activity class con is cast to for its handler: 0 CommentOrderActivity, 1
     * ApplyActivity, 2 PersonActivity, 3 LoginActivity. A type that doesn't match con's class
     * throws ClassCastException, and any other number leaves mGlobalHandler null, which CmdConnect
     * and CmdUpload later call.
     */
    public FTPService(Context con,int type){
    	context = con;
    	switch(type){
    	case 0:
    		mGlobalHandler = ((CommentOrderActivity)con).getHandler();
    		break;
    	case 1:
    		mGlobalHandler = ((ApplyActivity)con).getHandler();
    		break;
    	case 2:
    		mGlobalHandler = ((PersonActivity)con).getHandler();
    		break;
    	case 3:
    		mGlobalHandler = ((LoginActivity)con).getHandler();
    		break;
    	}
        mCmdFactory = new CmdFactory();
        mFTPClient = new FTPClient();
        mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);

    }
  
    
	/**
	 * Codes posted to the internal mHandler; only CONNECT_OK, CONNECT_FAILED, CWD_OK, DELE_OK and
	 * RENAME_OK have a case there, so the others are dropped.
	 */
	private static final int MSG_CMD_CONNECT_OK = 1;
    private static final int MSG_CMD_CONNECT_FAILED = 2;
    private static final int MSG_CMD_LIST_OK = 3;
    private static final int MSG_CMD_LIST_FAILED = 4;
    private static final int MSG_CMD_CWD_OK = 5;
    private static final int MSG_CMD_CWD_FAILED = 6;
    private static final int MSG_CMD_DELE_OK = 7;
    private static final int MSG_CMD_DELE_FAILED = 8;
    private static final int MSG_CMD_RENAME_OK = 9;
    private static final int MSG_CMD_RENAME_FAILED = 10;
    /**
     * Sent to mGlobalHandler rather than mHandler, so sharing the numbers 3 and 4 with the LIST
     * codes causes no clash; the activity's handler must read them as upload success and failure.
     */
    private static final int FTP_UPLOADFILE_SUCCESS = 3;
    private static final int FTP_UPLOADFILE_FAILT = 4;
	
    private static final int MENU_OPTIONS_BASE = 0;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs FTPService, which
     * must therefore have a Looper; messages posted from pool threads are handled back on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CMD_CONNECT_OK:
                {
                    // Starting the upload here keeps AsyncTask.execute on the handler's thread
                    // even though the login ran on a pool thread.
                    new CmdUpload().execute(mUploadFile);
                }
                	break;
                case MSG_CMD_CWD_OK: 
                case MSG_CMD_DELE_OK:
                case MSG_CMD_RENAME_OK:
                	// A change of directory, deletion or rename is followed by a fresh listing,
                	// which also refreshes mCurrentPWD.
                	executeLISTRequest();
                	break;
                case MSG_CMD_CONNECT_FAILED:
                    // Retries by queuing another CmdConnect on the pool.
                    executeConnectRequest();
                    break;
            }
        }

    };
    
    /**
     * Keeps the client connected: every 2000 ms it checks the connection and, if it is closed,
     * reconnects and logs in with the stored credentials, printing and ignoring any failure, until
     * mDameonRunning is cleared.
     */
    public class DameonFtpConnector implements Runnable {
        @Override
        public void run() {
            Log.v(TAG, "DameonFtpConnector ### run");
            while (mDameonRunning) {
                if (mFTPClient != null && !mFTPClient.isConnected()) {
                    try {
                        mFTPClient.connect(mFTPHost, mFTPPort);
                        mFTPClient.login(mFTPUser, mFTPPassword);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }
  /**
   * Fraction of the current upload sent so far, from 0 to 1, written by the transfer listener on
   * the upload thread and read through getPercent.
   */
  private float percent = 0.0f;
  public float getPercent(){
	  return percent;
  }
    /**
     * Common base so CmdFactory and the thread pool can treat every queued command alike.
     */
    public abstract class FtpCmd implements Runnable {
        @Override
        public abstract void run();
    }

    /**
     * Builds the command objects that the execute...Request methods hand to the thread pool.
     */
    public class CmdFactory {

        public FtpCmd createCmdConnect() {
            return new CmdConnect();
        }

        public FtpCmd createCmdDisConnect() {
            return new CmdDisConnect();
        }

        public FtpCmd createCmdPWD() {
            return new CmdPWD();
        }

        public FtpCmd createCmdLIST() {
            return new CmdLIST();
        }

        public FtpCmd createCmdCWD(String path) {
            return new CmdCWD(path);
        }

        public FtpCmd createCmdDEL(String path, boolean bDir) {
            return new CmdDELE(path, bDir);
        }

        public FtpCmd createCmdRENAME(String newPath) {
            return new CmdRENAME(newPath);
        }
        public FtpCmd createCmdCreateDir(String newPath) {
            return new CmdCreDir(newPath);
        }
        
    }

    /**
     * Runs on a pool thread: connects, logs the server's welcome lines, logs in, then posts
     * CONNECT_OK so mHandler starts the upload. An IllegalStateException, IOException or
     * FTPException instead reports upload failure straight to mGlobalHandler.
     */
    public class CmdConnect extends FtpCmd {

        @Override
        public void run() {
            boolean conFailed = false;
            try {
                String[] welcome = mFTPClient.connect(mFTPHost, mFTPPort);
                if (welcome != null) {
                    for (String value : welcome) {
                        logv("connect" + " " + value);
                    }
                }
                mFTPClient.login(mFTPUser, mFTPPassword);
                mHandler.sendEmptyMessage(MSG_CMD_CONNECT_OK);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                conFailed = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                conFailed = true;
            } catch (FTPIllegalReplyException ex) {
                ex.printStackTrace();
            } catch (FTPException ex) {
                ex.printStackTrace();
                conFailed = true;
            }
            if (conFailed) {
                mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
            }
        }

    }

    /**
     * Passing true asks ftp4j to send the quit command before closing; errors are only printed, so
     * CloseService's join still returns.
     */
    public class CmdDisConnect extends FtpCmd {

        @Override
        public void run() {
            if (mFTPClient != null) {
                try {
                    mFTPClient.disconnect(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Only reads and logs the server's working directory; it sends no message and changes nothing.
     */
    public class CmdPWD extends FtpCmd {

        @Override
        public void run() {
            try {
                String pwd = mFTPClient.currentDirectory();
                logv("pwd ---" + " > " + pwd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
   
    
    /**
     * Creates realivePath on the server, relative to the working directory unless the path is
     * absolute; the outcome is only logged, with no message posted.
     */
    public class CmdCreDir extends FtpCmd{

    	String realivePath;
    	public CmdCreDir(String path) {
    		realivePath = path;
    	}
		@Override
		public void run() {
			try {
				mFTPClient.createDirectory(realivePath);
				Log.d(TAG, "createDirectory SUCCESS");
			} catch (Exception e) {
				Log.d(TAG, "createDirectory fail");
				e.printStackTrace();
			}
		}
    }
    /**
     * Records the working directory, lists it and logs the entry count, then posts LIST_OK, or
     * LIST_FAILED on any exception.
     */
    public class CmdLIST extends FtpCmd {

        @Override
        public void run() {
            try {
                FTPFile[] ftps;
                mCurrentPWD = mFTPClient.currentDirectory();
                ftps = mFTPClient.list();
                logv(" Request Size  : " + ftps.length);
                synchronized (mLock) {
                  
                }
                mHandler.sendEmptyMessage(MSG_CMD_LIST_OK);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
                ex.printStackTrace();
            }
        }

    }

    /**
     * isDirectory chooses deleteDirectory or deleteFile for realivePath; success posts DELE_OK,
     * which mHandler turns into a new listing.
     */
    public class CmdDELE extends FtpCmd {
        String realivePath;
        boolean isDirectory;
        public CmdDELE(String path, boolean isDir) {
            realivePath = path;
            isDirectory = isDir;
        }

        @Override
        public void run() {
            try {
                if (isDirectory) {
                    mFTPClient.deleteDirectory(realivePath);
                } else {
                    mFTPClient.deleteFile(realivePath);
                }
                mHandler.sendEmptyMessage(MSG_CMD_DELE_OK);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
                ex.printStackTrace();
            }

        }

    }

    public class CmdRENAME extends FtpCmd {
        String newPath;

        public CmdRENAME(String newPath) {
            this.newPath = newPath;
        }

        @Override
        public void run() {
            try {
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_OK);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Changes the server's working directory to realivePath; on success mHandler queues a listing
     * of the new directory.
     */
    public class CmdCWD extends FtpCmd {

        String realivePath;

        public CmdCWD(String path) {
            realivePath = path;
        }

        @Override
        public void run() {
            try {
                mFTPClient.changeDirectory(realivePath);
                mHandler.sendEmptyMessage(MSG_CMD_CWD_OK);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
                ex.printStackTrace();
            }
        }

    }
    /**
     * Uploads the file named by the first execute argument on AsyncTask's background thread and
     * reports the Boolean result on the main thread.
     */
    public class CmdUpload extends AsyncTask<String , Integer , Boolean> {

		String path;
		String dir;
		@Override
		protected Boolean doInBackground(String... files) {
			    path = files[0];
			try {
				File file = new File(path);
				
				String curDir = mFTPClient.currentDirectory();
				
				if(file.exists()){
					Log.d(TAG," doInBackground "+curDir);
					// upload blocks until the transfer ends, storing the file in the server's
					// working directory, while the listener updates percent as chunks arrive. A
					// zero-length file makes the listener constructor throw, and the final catch
					// turns that into false.
					mFTPClient.upload(file, 
							new UploadFTPDataTransferListener(file.length()));
				}else{
					Log.d(TAG," no file ");
				}
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				Log.d(TAG,"upload Exception ex 1");
				return false;
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.d(TAG,"upload Exception ex 2");
				return false;
			} catch (FTPIllegalReplyException ex) {
				ex.printStackTrace();
				Log.d(TAG,"upload Exception ex 3");
				return false;
			} catch (FTPException ex) {
				ex.printStackTrace();
				Log.d(TAG,"upload Exception ex 4");
				return false;
			}catch(Exception e){
				e.printStackTrace();
				Log.d(TAG,"upload Exception ex 5");
				return false;
			}
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"result = "+result);
			if(result){
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_SUCCESS);
			}else{
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
			}
		}
		
	}
    
    /**
     * Adds up the bytes sent to derive percent. fileSize must be positive or the constructor
     * throws, which also keeps the division in transferred from dividing by zero.
     */
    private class UploadFTPDataTransferListener implements FTPDataTransferListener {
    
        private int totolTransferred = 0;
        private long fileSize = -1;
    
        public UploadFTPDataTransferListener(long fileSize) {
            if (fileSize <= 0) {
                throw new RuntimeException("the size of file muset be larger than zero.");
            }
            this.fileSize = fileSize;
        }
    
        @Override
        public void aborted() {
            
            logv("FTPDataTransferListener : aborted");
        }
    
        @Override
        public void completed() {
            logv("FTPDataTransferListener : completed");
            
        }
    
        @Override
        public void failed() {
            logv("FTPDataTransferListener : failed");
           
        }
    
        @Override
        public void started() {
            logv("FTPDataTransferListener : started");
         
        }
    
        @Override
        public void transferred(int length) {
            totolTransferred = totolTransferred + length;
            // For a 4096-byte file, chunks of 1024 and 1024 give 2048/4096 = 0.5.
            percent = totolTransferred/(float)fileSize;
           
            logv("FTPDataTransferListener : transferred # percent @@"+percent);
        }
    
    }
    private void logv(String log) {
        Log.v(TAG, log);
    }

    /**
     * Only this queueing method catches RejectedExecutionException, which the pool throws once
     * CloseService has shut it down; the other execute methods let it propagate.
     */
    private void executeConnectRequest() {
        try {
            mThreadPool.execute(mCmdFactory.createCmdConnect());
        } catch (RejectedExecutionException ex) {
            Log.e(TAG, "RejectedExecutionException E");
        }
    }
    private void executeCreateDirRequest(String path) {
        mThreadPool.execute(mCmdFactory.createCmdCreateDir(path));
    }
    private void executePWDRequest() {
        mThreadPool.execute(mCmdFactory.createCmdPWD());
    }

    private void executeLISTRequest() {
        mThreadPool.execute(mCmdFactory.createCmdLIST());
    }

    private void executeCWDRequest(String path) {
        mThreadPool.execute(mCmdFactory.createCmdCWD(path));
    }

    /**
     * Only stores the connection settings; nothing contacts the server until UpLoadFile queues a
     * connect, so this must be called first.
     */
    public void Connect(String host, int port, String user, String password) {
        mFTPHost = host;
        mFTPPort = port;
        mFTPUser = user;
        mFTPPassword = password;
    }
    /**
     * The path is kept in mUploadFile because, when the client is not yet connected, the upload
     * starts later from mHandler after CmdConnect succeeds.
     */
    public void UpLoadFile(String file){
    	this.mUploadFile = file;
    	if(mFTPClient.isConnected()){
    		new CmdUpload().execute(mUploadFile);
        }else{
        	executeConnectRequest();
        }
    }
    public void CreateDirs(String path){
    	executeCreateDirRequest(path);
    }
    public boolean IsConnect() {
        return mFTPClient.isConnected();
    }

    public void ChangeDir(String path) {
        executeCWDRequest(path);
    }


    /**
     * Queues CmdPWD, which only logs the working directory.
     */
    public void JumpMainDir() {
        executePWDRequest();
    }

    /**
     * Clears the daemon flag and disconnects on a separate thread, waiting at most
     * MAX_DAMEON_TIME_WAIT ms. shutdownNow then interrupts running commands and drops queued ones,
     * and the pool accepts no work afterwards.
     */
    public void CloseService() {
        mDameonRunning = false;
        Thread t = new Thread(mCmdFactory.createCmdDisConnect());
        t.start();
        try {
            t.join(MAX_DAMEON_TIME_WAIT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThreadPool.shutdownNow();
    }
}
