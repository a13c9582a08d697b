/*
 * Builds the transfer client for a site by matching the value its getDirectory returns against
 * protocol labels taken from SiteSettingsPanel. The two FTPS labels go through a factory picked
 * from a label-to-class-name map and gain a certificate check. SFTP, plain FTP and the two
 * accelerated labels construct their clients directly, and anything else throws.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferApi;
import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a site's transfer client. The protocol is compared only through the values the site manager stores it under
 * (SiteSettingsPanel's protocol list), in the list's order; FTPS goes through its session factories.
 */
public class TransferFactory {

	private static final String FTPS = SiteSettingsPanel.labels[33];
	private static final String SFTP = SiteSettingsPanel.labels[28];
	private static final String FTPS_IMPLICIT = SiteSettingsPanel.labels[32];
	private static final String FTP = SiteSettingsPanel.labels[27];
	private static final String ACCELERATED = SiteSettingsPanel.labels[41];
	private static final String ACCELERATED_ALSO = SiteSettingsPanel.labels[44];
	public static boolean sslEnabled;
	public static boolean sslForced;
	/**
	 * Label to factory class name, filled once at class load with the explicit and implicit FTPS
	 * entries.
	 */
	private static final Map<String, String> FACTORIES = new HashMap<String, String>();

	static {
		FACTORIES.put(FTPS, FtpsTransferFactory.class.getName());
		FACTORIES.put(FTPS_IMPLICIT, ImplicitFtpsTransferFactory.class.getName());
	}

	public static FileTransferApi create(SiteTreeNode site) throws Exception {
		String protocol = site.getDirectory();
		// A null value fails this lookup and then throws NullPointerException at the SFTP
		// comparison.
		if (FACTORIES.containsKey(protocol)) {
			FtpsTransfer transfer = (FtpsTransfer) new ProtocolTransferFactory(FACTORIES).openConnection(site);
			// The certificate check is set on the connection the factory returned, before the
			// caller gets it.
			transfer.setCertificateCheck(new CertificateHandler(AppContext.settings, site.getTemplate()));
			return transfer;
		}
		if (protocol.equals(SFTP)) {
			return new SftpTransfer(site.getHost(), site.getUsername(), site.getPassword(), site.getPort());
		}
		if (protocol.equals(FTP)) {
			return new FtpTransfer(site.getHost(), site.getUsername(), site.getPassword(), site.getPort());
		}
		if (protocol.equals(ACCELERATED) || protocol.equals(ACCELERATED_ALSO)) {
			// This client takes the port second, unlike the SFTP and FTP ones.
			return new FileTransferClient(site.getHost(), site.getPort(), site.getUsername(), site.getPassword());
		}
		// Any other value ends here, with the protocol text passed to AppException.
		throw new AppException(protocol);
	}
}
