package com.elrorio.ftpapplet;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.filetransfer.FileTransferApi;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextArea;

public class FileTransferThread extends Thread implements FileTransferListener
{
	private FileTransferApi transfer = null;
	private Vector files = null;
	private boolean done = false;
	private TransferManager owner = null;	
	private volatile boolean running = true;
	private File currentFile = null;
	private Vector excludedPaths = null;
	private Vector completedPaths = null;
	private int count = 0;
	private BufferedLogStream textLog = null;
    Hashtable totalBytes = new Hashtable();
    Hashtable transferredBytes = new Hashtable();
	
	final TransferManager parent;

	public FileTransferThread(TransferManager parent, TransferManager owner, Vector files, Vector excludedPaths)
	{
		int flag = AppSettings.controlFlag;
		this.parent = parent;
		this.owner = owner;
		this.files = files;
		this.excludedPaths = excludedPaths;
		this.completedPaths = new Vector();

		SiteTreeNode site =  TransferManager.getSettings(owner).getSiteNode();

            boolean sslRequired = TransferManager.getSettings(owner).isSslEnabled();
            if (flag == 0) {
                if (!sslRequired)
                    TransferFactory.sslEnabled = TransferManager.getSettings(owner).isSslEnabled();
                sslRequired = TransferManager.getSettings(owner).isSslForced();
            }

            if (flag == 0){
                if (sslRequired) {
                    TransferFactory.sslForced = true;
                }

                try {
                    int i = 0;
                    this.transfer = TransferFactory.create(site);
                    this.transfer.setDebug(true);

                    while (i < files.size())
                    {
                        TransferManager.getSettings(owner).getQueue().addTransfer(new TransferEntry((File)files.get(i), this));
                        i++;
                        if (flag != 0) {
                            break;
                        }
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                    done = false;
                    this.owner.transferFailed();
                    this.files = new Vector(); // nothing to send: the run ends at once
                    return;
                }

                this.transfer.addListener(this);
                this.transfer.setLogStream(TransferManager.getSettings(owner).getConsole().getStream());
                this.transfer.setHostname(site.getHost());
                this.transfer.setUsername(site.getUsername());
                this.transfer.setPassword(site.getPassword());
                this.transfer.setPassive(site.isPassive());
                this.transfer.setPort(site.getPort());
            }

        String lineEnding = TransferManager.getSettings(owner).getLineEndingMode();
        int option = site.getDirectory() != null && site.getDirectory().startsWith(strings[1]) ? 1 : 0;

        if (flag == 0) {
            if (option != 0 && !lineEnding.equals("")) {
                if (lineEnding.equalsIgnoreCase(strings[2])) {
                    ((SftpTransfer) this.transfer).setLineTerminator("\n");
                } else if (lineEnding.equalsIgnoreCase(strings[9])) {
                    ((SftpTransfer) this.transfer).setLineTerminator(strings[7]);
                } else if (lineEnding.equalsIgnoreCase(strings[0])) {
                    ((SftpTransfer) this.transfer).setLineTerminator("\r");
                }
            }

            option = TransferManager.getSettings(owner).getBufferSize();
            if (option != 0) {
                this.transfer.setTimeout(TransferManager.getSettings(owner).getBufferSize());
            }
            option = site.isExpanded() ? 1 : 0;
        }

        if (option != 0) {
            this.transfer.setProxyHost(site.getRemark(), site.getTimeout());
            this.transfer.setProxyAuthentication(site.getLabel(), site.getIcon());
            this.transfer.setProxyType(site.getEncoding());
        }

        String urlDirectory = site.getDirectory();
        boolean urlMode;

        if (flag == 0 && urlDirectory == null) {
            urlMode = false;
        } else {
            if (flag == 0)
                urlDirectory = urlDirectory.toLowerCase();
            urlMode = urlDirectory.startsWith(strings[5]);
        }

        if (flag == 0 && (TransferManager.getSettings(owner).isExtendedModeEnabled() && urlMode)) {
            if (this.transfer instanceof FtpTransfer) {
                ((FtpTransfer) this.transfer).setExtendedMode(true);
            } else {
                if (this.transfer instanceof FtpsTransfer) {
                    ((FtpsTransfer) this.transfer).setExtendedMode(true);
                }
            }
        }

        String netInt = TransferManager.getSettings(owner).getNetworkInterface();

        if (flag == 0) {
            if (netInt != null) {
                this.transfer.setLocalAddress(TransferManager.getSettings(owner).getNetworkInterface());
            }

            try {
                this.transfer.connect();
                this.transfer.setAuto(false);

                netInt = TransferManager.getSettings(owner).getParameter(strings[3]);

            } catch (Exception ex) {
                ex.printStackTrace();
                done = false;
                this.owner.transferFailed();
                return;
            }
        }

        try {
            if (flag == 0) {
                if (netInt != null) {
                    if (netInt.trim().equals(strings[6])) {
                        this.transfer.setAscii();
                    } else {
                        boolean debug = netInt.trim().equals(strings[8]);

                        if (debug) {
                            this.transfer.setBinary();
                        }
                    }
                }
                done = true;
            }

            if (flag == 0 && done) {
                String st = TransferManager.getSettings(owner).getInitCommand();

                if (st != null) {
                    if (st.length() > 0) {
                        if (TransferManager.getSettings(owner).getProtocol().getName().equalsIgnoreCase(strings[4])) {
                            ((FtpsTransfer) this.transfer).setInitCommand(st);
                        } else if (TransferManager.getSettings(owner).getProtocol().getName().equalsIgnoreCase(strings[5])) {
                            ((FtpTransfer) this.transfer).setInitCommand(st);
                        }
                    }
                }

                st = TransferManager.getSettings(owner).getProtocol().getName();

                boolean secure = st.equalsIgnoreCase(strings[4]);

                if (secure) {
                    if (TransferManager.getSettings(owner).getProtocol().isClientAuth()) {
                        ((FtpsTransfer) this.transfer).setClientCertificate(TransferManager.getSettings(owner).getProtocol().getClientCertificate());
                        ((FtpsTransfer) this.transfer).enableClientAuth();
                    }
                }
            }

            this.transfer.changeDir(TransferManager.getSettings(parent).getCharset());
        } catch (Exception ex) {
            ex.printStackTrace();
            done = false;
            this.owner.transferFailed();
        }

	}

	private synchronized void setRunning(boolean running)
	{
		this.running = running;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public synchronized void addCompletedPath(String path)
	{
            int flag = AppSettings.controlFlag;
            boolean contains = flag != 0 || completedPaths.contains(path);

            if (flag == 0) {
                if (currentFile != null) {
                    contains = currentFile.getAbsolutePath().equals(path);
                    if (contains)
                        transfer.interrupt();
                    contains = completedPaths.contains(path);
                }
            }
            if (flag == 0 && !contains) {
                completedPaths.add(path);
            }

	}

    public synchronized void addAllPaths()
    {
          int flag = AppSettings.controlFlag;
          int i = 0;

          while (i < files.size())
            {
                 String path = ((File)files.get(i)).getAbsolutePath();
                 if (flag == 0 && !completedPaths.contains(path))
                     completedPaths.add(path);
                 transfer.interrupt();
                 i++;
                 if (flag != 0) {
                     break;
                 }
            }
    }

	private boolean checkConditions()
	{
            int flag = AppSettings.controlFlag;
            boolean check = owner.isAllConfirmed();

            if (flag == 0) {
                if (check)
                    return true;
                check = TransferManager.isInList(owner, currentFile, excludedPaths);
            }

            if (check) {
                // 1 skips this file, 2 accepts it and all following ones
                int answer = TransferManager.askConfirmation(owner, currentFile, files.size());
                if (flag == 0 && answer == 1)
                    return false;
                if (answer == (flag == 0 ? 2 : 1)) {
                    owner.setAllConfirmed(true);
                    return true;
                }
                if (flag != 0)
                    return (answer & 1) != 0;
            }

            return true;
	}
	
	public void setLogArea(JTextArea textArea)
	{
            int flag = AppSettings.controlFlag;
            if (flag == 0 && textLog == null) {
                textLog = new BufferedLogStream(getSettings(), new ByteArrayOutputStream(), textArea);
                if (transfer != null)
                    transfer.setLogStream(textLog);
            } else {
                textLog.addArea(textArea);
            }
	}
	
	public AppSettings getSettings()
	{
		return TransferManager.getSettings(owner);
	}
	
	public void run()
	{
		int flag = AppSettings.controlFlag;
		int i = 0;

            while (flag == 0 && i < files.size()) {
                transferredBytes.clear();
                totalBytes.clear();

                File file = (File) files.get(i);
                currentFile = file;

                boolean contains = completedPaths.contains(file.getAbsolutePath());

                if (!contains) {
                    transfer.resetInterrupt();

                    boolean ok = checkConditions();

                    if (ok) {
                        TransferManager.getSettings(owner).getQueue().reloadRows();

                        try {
                            long size = TransferManager.getOffset(owner);

                            if (size > 0 && !file.isDirectory()) {
                                transfer.resumeUpload(file, TransferManager.getOffset(owner));
                            } else if (file.isDirectory()) {
                                if (TransferManager.getSettings(owner).isMultiThreaded())
                                {
                                    count = owner.getThreadCount();
                                    if (count > 1) {
                                        owner.startThreads(count);
                                        transfer.uploadDir(file,
                                                TransferManager.getSettings(owner).getDirectoryMode(),
                                                TransferManager.getSettings(owner).getFileMode(),
                                                TransferManager.getSettings(owner).getRemoteDirectory(), count);
                                        owner.finishThreads(count);
                                    } else {
                                        transfer.uploadDir(file,
                                                TransferManager.getSettings(owner).getDirectoryMode(),
                                                TransferManager.getSettings(owner).getFileMode(),
                                                TransferManager.getSettings(owner).getRemoteDirectory());
                                    }
                                } else {
                                    TransferManager.handleDirectory(parent, file);
                                }
                            } else if (CharsetUtil.hasText(TransferManager.getSettings(owner).getRemoteDirectory()) && file.isFile()) {
                                transfer.upload(TransferManager.getSettings(owner).getRemoteDirectory(), file);
                            } else if (file.isFile()) {
                                transfer.upload(file);
                                if (TransferManager.isDeleteAfterTransfer(owner)) {
                                    file.delete();
                                }
                            }
                        } catch (Exception ex) {
                            owner.transferFailed();
                        }
                    }
                }
                i++;
       }
		
		try
		{
                       transfer.interrupt();
                       transfer.disconnect();
		}
		catch(Exception ex)
		{
			// the transfer is shut down anyway, so failures here are ignored
		}
		finally
		{
			done = false;

			setRunning(false);

			owner.finishThreads(1);
			TransferManager.transferFinished(owner);
		}
	}	
	
	static final String[] strings;
	
	// decodes the string table
	static {
		String[] clearStrings = new String[10];
		char[] data0 = "".toCharArray();
		for (int i0 = 0, len0 = data0.length; len0 > i0; ++i0)
			data0[i0] = (char) (data0[i0] ^ "\u001cnd\u000e'".charAt(i0 % 5));
		clearStrings[0] = new String(data0).intern();
		char[] data1 = "".toCharArray();
		for (int i1 = 0, len1 = data1.length; len1 > i1; ++i1)
			data1[i1] = (char) (data1[i1] ^ "\u001cnd\u000e'".charAt(i1 % 5));
		clearStrings[1] = new String(data1).intern();
		char[] data2 = "".toCharArray();
		for (int i2 = 0, len2 = data2.length; len2 > i2; ++i2)
			data2[i2] = (char) (data2[i2] ^ "\u001cnd\u000e'".charAt(i2 % 5));
		clearStrings[2] = new String(data2).intern();
		char[] data3 = "".toCharArray();
		for (int i3 = 0, len3 = data3.length; len3 > i3; ++i3)
			data3[i3] = (char) (data3[i3] ^ "\u001cnd\u000e'".charAt(i3 % 5));
		clearStrings[3] = new String(data3).intern();
		char[] data4 = "".toCharArray();
		for (int i4 = 0, len4 = data4.length; len4 > i4; ++i4)
			data4[i4] = (char) (data4[i4] ^ "\u001cnd\u000e'".charAt(i4 % 5));
		clearStrings[4] = new String(data4).intern();
		char[] data5 = "".toCharArray();
		for (int i5 = 0, len5 = data5.length; len5 > i5; ++i5)
			data5[i5] = (char) (data5[i5] ^ "\u001cnd\u000e'".charAt(i5 % 5));
		clearStrings[5] = new String(data5).intern();
		char[] data6 = "".toCharArray();
		for (int i6 = 0, len6 = data6.length; len6 > i6; ++i6)
			data6[i6] = (char) (data6[i6] ^ "\u001cnd\u000e'".charAt(i6 % 5));
		clearStrings[6] = new String(data6).intern();
		char[] data7 = "".toCharArray();
		for (int i7 = 0, len7 = data7.length; len7 > i7; ++i7)
			data7[i7] = (char) (data7[i7] ^ "\u001cnd\u000e'".charAt(i7 % 5));
		clearStrings[7] = new String(data7).intern();
		char[] data8 = "".toCharArray();
		for (int i8 = 0, len8 = data8.length; len8 > i8; ++i8)
			data8[i8] = (char) (data8[i8] ^ "\u001cnd\u000e'".charAt(i8 % 5));
		clearStrings[8] = new String(data8).intern();
		char[] data9 = "".toCharArray();
		for (int i9 = 0, len9 = data9.length; len9 > i9; ++i9)
			data9[i9] = (char) (data9[i9] ^ "\u001cnd\u000e'".charAt(i9 % 5));
		clearStrings[9] = new String(data9).intern();
		strings = clearStrings;
	}

	public void commandSent(FileTransferCommandEvent event) {}
	public void responseReceived(FileTransferResponseEvent event) {}
	public void connected(FileTransferConnectedEvent event) {}
	public void disconnected(FileTransferDisconnectedEvent event) {}
	public void changeDir(FileTransferChangeDirEvent event) {}
	public void createDir(FileTransferCreateDirEvent event) {}
	public void deleteDir(FileTransferDeleteDirEvent event) {}
	public void renameFile(FileTransferRenameFileEvent event) {}
	public void deleteFile(FileTransferDeleteFileEvent event) {}
	public void upload(FileTransferUploadEvent event) {}
	public void download(FileTransferDownloadEvent event) {}

   public synchronized void progress(FileTransferProgressEvent event)
    {
         int flag = AppSettings.controlFlag;
         if (flag == 0) {
            if (currentFile.isDirectory()) {
                long bytesTotal = 0;
                long bytesTransferred = 0;

                String key = event.getAbsolutePath() + "" + event.getFilename();

                if (!totalBytes.containsKey(key)) {
                    totalBytes.put(key, new Long(event.getTotalBytes()));
                    transferredBytes.put(key, new Long(event.getBytes()));
                } else {
                    transferredBytes.put(key, new Long(event.getBytes()));
                }

                Object[] arr = totalBytes.values().toArray();

                for (int i = 0; i < arr.length; i++) {
                    bytesTotal += ((Long) arr[i]).longValue();
                    if (flag != 0) {
                        return;
                    }
                }

                arr = transferredBytes.values().toArray();

                for (int i = 0; i < arr.length; i++) {
                    bytesTransferred += ((Long) arr[i]).longValue();
                    if (flag != 0) {
                        return;
                    }
                }

                event = new FileTransferProgressEvent(event.getSource(), event.getFilename(),
                        event.getAbsolutePath(), event.getMode(),
                        bytesTransferred, bytesTransferred, bytesTotal);

                TransferManager.getSettings(owner).getQueue().updateFileProgress(event, currentFile, TransferManager.getOffset(owner), totalBytes.keySet().size());
                return;
            }
        }

        if (currentFile.isFile()) {
            TransferManager.getSettings(owner).getQueue().updateFileProgress(event, currentFile, TransferManager.getOffset(owner), 1);
        }
    }
}
