/*
 * TLS for the health-provider stand-ins (SmartAuthServer, FhirServer). The app's provider clients
 * speak modern TLS only, so the stand-ins serve HTTPS on loopback: a self-signed certificate for
 * 127.0.0.1 and localhost is made once per run with the JDK's keytool, and this JVM's default trust
 * store is pointed at a store that holds it, as a device trusts a provider's certificate.
 */
package stubs.provider;

import com.sun.net.httpserver.HttpsConfigurator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class LoopbackTls
{
	private static final String PASSWORD = "changeit";
	private static SSLContext context;
	
	private LoopbackTls () {}
	
	static synchronized HttpsConfigurator configurator () throws IOException
	{
		if (context == null)
			context = make();
		return new HttpsConfigurator(context);
	}
	
	private static SSLContext make () throws IOException
	{
		Path folder = Files.createTempDirectory("provider-tls");
		Path keys = folder.resolve("keys.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "provider", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
			"-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "3650", "-storetype", "PKCS12",
			"-keystore", keys.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
		try
		{
			String output = new String(keytool.getInputStream().readAllBytes());
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + output);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keys))
			{
				keyStore.load(in, PASSWORD.toCharArray());
			}
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			trustStore.load(null, null);
			trustStore.setCertificateEntry("provider", keyStore.getCertificate("provider"));
			Path trust = folder.resolve("trust.p12");
			try (OutputStream out = Files.newOutputStream(trust))
			{
				trustStore.store(out, PASSWORD.toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", trust.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			return tls;
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Could not make the loopback certificate", e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
