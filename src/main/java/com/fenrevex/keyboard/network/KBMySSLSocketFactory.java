/*
 * Supplies TLS sockets for the Apache HTTP client, with server certificates checked by a trust
 * manager that wraps the platform X509 one built from the given truststore. A chain must first
 * pass that standard check; when FenrevexKeyPad.isManufacture is true, the leaf certificate must
 * also carry a matching subject CN. Socket creation and client-certificate checks are forwarded to
 * JniLib1504691722 calls.
 */
package com.fenrevex.keyboard.network;

import android.util.Log;

import com.bangcle.andJni.JniLib1504691722;
import com.fenrevex.keyboard.FenrevexKeyPad;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https请求相关代码
 */
public class KBMySSLSocketFactory extends SSLSocketFactory
{
    /**
     * Initialised in the constructor with the wrapping trust manager; the two nulls passed to init
     * leave key managers and the random source to the defaults.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");  
    private String domainName;

    public KBMySSLSocketFactory(KeyStore truststore, String domainName)
	        throws NoSuchAlgorithmException, KeyManagementException,
	        KeyStoreException, UnrecoverableKeyException 
    {
        // The parent factory is set up from the same truststore.
        super(truststore);
        
        this.domainName = domainName;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");  
        tmf.init(truststore);  
        
        // Only the first trust manager is used; the cast assumes it is an X509TrustManager.
        X509TrustManager x509TrustManager = (X509TrustManager) tmf.getTrustManagers()[0];  
        MyX509TrustManager myX509TrustManager = new MyX509TrustManager(x509TrustManager);  
        sslContext.init(null, new TrustManager[] { myX509TrustManager }, null);  
    }  

    @Override  
    public Socket createSocket() throws IOException  
    {  
    	return (Socket) JniLib1504691722.cL(new Object[]{this, 324});  
    }  

    @Override  
    public Socket createSocket(Socket socket, String host, int port,  
            boolean autoClose) throws IOException, UnknownHostException  
    {  
        return (Socket) JniLib1504691722.cL(new Object[]{this, socket, host, port,  
                autoClose, 325});
    }

    private class MyX509TrustManager implements X509TrustManager { 

        private X509TrustManager tm = null; 
 
        MyX509TrustManager(X509TrustManager tm) { 
            this.tm = tm; 
        } 
 
        public X509Certificate[] getAcceptedIssuers() { 
            throw new UnsupportedOperationException(); 
        } 
 
        public void checkClientTrusted(X509Certificate[] chain, String authType) 
                        throws CertificateException { 
            JniLib1504691722.cV(new Object[]{this, chain, authType, 323});
        } 
 
        public void checkServerTrusted(X509Certificate[] chain, String authType) 
                        throws CertificateException { 
        	
        	// 版本中进行证书校验。
        	try 
        	{ 
        		// Standard validation comes first: chain building, validity dates and trust
        		// anchors from the truststore.
        		tm.checkServerTrusted(chain, authType);
        	} 
        	catch (CertificateException e) 
        	{ 
        		e.printStackTrace(); 
        		String messageContent = e.getMessage();
        		
        		// An expiry message only adds a log line; each failure is rethrown with a fixed
        		// message and without the original cause.
        		if(messageContent != null && messageContent.contains("Certificate expired at"))
        		{
        			Log.e("sslcheck", "证书已经过期或是失效!");
        		}
        		throw new CertificateException("checkServerTrusted failed!");
        	}
        	
        	// This extra check runs only when isManufacture is true. It accepts the chain only if
        	// the leaf certificate has a subject CN equal to domainName or the fixed wildcard name.
        	if(FenrevexKeyPad.isManufacture)
        	{
        		// The bound i < 1 limits the loop to chain[0]; an empty chain skips it and reaches
        		// the throw below.
        		for(int i = 0; i < chain.length && i < 1; i++)
        		{
        			String subjectDN = chain[i].getSubjectDN().getName();
        			String issuerDN = chain[i].getIssuerDN().getName();
        			
        			if(subjectDN != null && (hasCommonName(chain[i], domainName) || hasCommonName(chain[i], "*.mobile-bank.example")))
        			{
        				return;
        			}
        		}
        		
        		throw new CertificateException("Server cannot be Trusted");
        	}
        } 

        /**
         * Splits the RFC 2253 subject on commas not preceded by a backslash, so escaped commas
         * stay inside one value, then compares each trimmed part to "CN=" + name ignoring case.
         * For example "CN=host.example,O=Bank" matches name "HOST.example". A wildcard name is
         * compared literally, not as a pattern, and a multi-valued part joined with '+' never
         * matches.
         */
        private boolean hasCommonName(X509Certificate cert, String name) {
            String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
            for (String rdn : dn.split("(?<!\\\\),")) {
                if (rdn.trim().equalsIgnoreCase("CN=" + name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
