package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.EmailOptions;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.tool.encrypt.CryptUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** Utility for internal email routines
*
*/
public class EmailInternalUtil
{
	//  Error messages
	private static final ErrorCode OP_API_ERR_EMAIL_NOT_CONFIGURED =
			new ErrorCode(-260L); 
	/**
	 * Error codes raised when no mail server host is set and when the security type is not plain,
	 * SSL or TLS.
	 */
	private static final ErrorCode OP_API_ERR_EMAIL_SECURITY_INVALID =
			new ErrorCode(-261L); 

	/**	Return the mail server properties
	*  Throws an exception if the server is not defined
	*  Support either anonymous or plain server authenticated servers
	**/
	public static Properties getServerProperties  (EmailOptions options)
			throws Exception
	{
		Properties serverProps = null;

		// A non-empty user name selects authenticated mode with the configured security type;
		// without one the server is treated as anonymous and always plain, so the port defaults to
		// 25 unless one is given.
		String username = getSMTPUserName(options.getUsername());

		String host = getSMTPServer(options.getSmtpServer());

		if (StringUtil.isGood(username))
		{
			serverProps = getServerProperties(host, 
					getSMTPSecurityType(options.getSecureType()),
					getSMTPPort(options.getPort(), getSMTPSecurityType(options.getSecureType())),
					true, options.getTimeout());
		}
		else // anonymous server
		{
			serverProps = getServerProperties(host, "plain", getSMTPPort(options.getPort(), "plain"), false, options.getTimeout());
		}

		return serverProps;
	}

	/** Return server authenticator
	 * returns null if no SMTP user name is configured
	 */
	public static Authenticator getServerAuthenticator (EmailOptions options) throws Exception 
	{
		Authenticator authenticator = null;

		// The password is resolved even when no authenticator is built, so a registry or
		// decryption failure for it is thrown either way.
		String username = getSMTPUserName(options.getUsername());
		final String password = getSMTPPassword(options.getPassword());

		if (StringUtil.isGood(username)){
			authenticator = new Authenticator ()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(username, password);
				}
			};
		}		
		return authenticator;
	}

	///------- Work methods --------------
	/** Get the SMTP userid
	*/
	private static String getSMTPUserName (String username) throws IOException
	{
		String smtpUserName = username;

		// A user name from options is decrypted; one read from the registry is returned as stored.
		if (smtpUserName == null)
		{
			smtpUserName = Registry.getStringValue ("/OpenPages/Applications/Common/Email/SMTP User Name", "");
		}
		else
		{
			return CryptUtil.decrypt(smtpUserName);
		}

		return smtpUserName;
	}

	/** Get the SMTP password
	*/
	private static String getSMTPPassword (String password) throws IOException
	{
		String smtpPassword = password;

		if (smtpPassword == null)
		{
			smtpPassword = Registry.getStringValue ("/OpenPages/Applications/Common/Email/SMTP Password", "");
		}

		return getDecryptedValue(smtpPassword);
	}

	/** Get the SMTP Security Type
	* return one of : plain, TLS , SSL
	* Registry values SSL/TLS and STARTTLS are mapped to SSL and TLS
	*/
	private static String getSMTPSecurityType(String securityType)
	{
		String smtpSecurityType = securityType;

		// Only registry values are mapped, SSL/TLS to SSL and STARTTLS to TLS; a value from
		// options is used as given, and anything but plain, SSL or TLS is rejected when the
		// properties are built.
		if (smtpSecurityType == null)
		{
			smtpSecurityType = Registry.getStringValue ("/OpenPages/Applications/Common/Email/SMTP Security Type", "plain");
			if("SSL/TLS".equals(smtpSecurityType.trim())){
				smtpSecurityType = "SSL";
			} else if ("STARTTLS".equals(smtpSecurityType.trim())) {
				smtpSecurityType = "TLS";
			}

		}

		if (!StringUtil.isGood(smtpSecurityType))
		{
			smtpSecurityType = "plain";
		}

		return smtpSecurityType;
	}

	/** Get the SMTP port for this security type
	*/
	private static String getSMTPPort(String port, String securityType)
	{
		String smtpPort = port;

		// An empty port from options skips the registry and falls through to the default for the
		// security type.
		if (smtpPort == null)
		{
			smtpPort = Registry.getStringValue ("/OpenPages/Applications/Common/Email/SMTP Port", "");
		}

		if (!StringUtil.isGood(smtpPort))
		{
			// securityType is never null here, because getSMTPSecurityType always returns a
			// non-empty value.
			switch (securityType) {
			case "SSL":
				smtpPort = "465";
				break;
			case "TLS":
				smtpPort  = "587";
				break;
			default:
				smtpPort = "25";
				break;
			}
		}

		return smtpPort;
	}

	/** Get the mail server host
	 * Allow external specification to override registry setting
	 */
	private static String getSMTPServer (String server)
	{
		String smtpServer = server;

		// Unlike the other settings, a blank server from options also falls back to the registry.
		if (!StringUtil.isGood(smtpServer))
		{
			smtpServer = Registry.getStringValue ("/OpenPages/Applications/Common/Email/Mail Server", "");

		}
		return smtpServer;
	}


	/**
	 * Get the decrypted value if it was encrypted, otherwise continue to get the plain text value            
	 * */
	private static final String ENC_PREFIX ="[#ENC#]";

	/**
	 * Values starting with the prefix are decrypted by ConfigurationUtil after the prefix is
	 * stripped; all others go to CryptUtil.
	 */
	private static String getDecryptedValue(String encryptedValue) throws IOException {
		if(encryptedValue.startsWith(ENC_PREFIX))
		{
			return ConfigurationUtil.decrypt(encryptedValue.substring(ENC_PREFIX.length()));
		}
		else
		{
			return CryptUtil.decrypt(encryptedValue);
		}
	}

	/**	Return the properties for the mail server
	*	Produce appropriate properties based on port configuration
	**/	
	private static Properties getServerProperties (String host, String sSecurity, String sPort, boolean bAuth, int timeout) throws Exception
	{
		Properties mailProperties = new Properties ();

		// An empty host ends setup with the not-configured error before any property is set.
		if (host.isEmpty()) {
			throw new OpenPagesException(OP_API_ERR_EMAIL_NOT_CONFIGURED, null) ;
		}
		
		mailProperties.put ("mail.smtp.host", host);
		
		String proxyHost = Registry.getStringValue("/OpenPages/Applications/Common/Email/SOCKS Proxy Private IP Address", "");
		
		if (StringUtil.isGood(proxyHost)) {
			mailProperties.put("mail.smtp.socks.host", proxyHost);
		}
		
		// Zero means the default of 30 seconds; a negative value leaves the JavaMail timeouts
		// unset. Seconds become milliseconds, so 30 gives 30000 for connect, read and write.
		if (timeout == 0) { 
			timeout = 30; //We only set timeout when given a value  > 0. Default is 30.
		}
			
		if (timeout > 0) {
			timeout = timeout * 1000;
			mailProperties.put("mail.smtp.connectiontimeout",  Integer.toString(timeout));
		    mailProperties.put("mail.smtp.timeout", Integer.toString(timeout));
		    mailProperties.put("mail.smtp.writetimeout", Integer.toString(timeout));
		}

		if (bAuth)
			mailProperties.put ("mail.smtp.auth", "true");
		mailProperties.put ("mail.smtp.port", sPort);
		
		if (sSecurity.equals("plain"))
		{
		} else if (sSecurity.equals("SSL"))
		{
			// SSL wraps the socket from the start of the connection on the same port.
			mailProperties.put ("mail.smtp.socketFactory.port", sPort);
			mailProperties.put ("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
			mailProperties.put ("mail.smtp.ssl.enable", "true");

		}else if (sSecurity.equals("TLS"))
		{
			// TLS upgrades a plain connection with STARTTLS.
			mailProperties.put ("mail.smtp.starttls.enable", "true");
		} else
		{
			throw new OpenPagesException(OP_API_ERR_EMAIL_SECURITY_INVALID,
					Collections.singletonList(
							sSecurity));
		}
		// When this registry flag is true, in any letter case, JavaMail accepts the certificate of
		// this host without checking it against the trust store.
		String trustCertificate= Registry.getStringValue("/OpenPages/Applications/Common/Email/SMTP Trust Server", "false");
		if(trustCertificate.toLowerCase().equals("true"))
		{
			mailProperties.put ("mail.smtp.ssl.trust", host);
		}
		return mailProperties;
	}	
}
