/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: how CRLs are
 * downloaded (output folder, HTTP proxy, trust store for https, time-out) and the download itself,
 * handed to the JDK's URLConnection and CertificateFactory.
 */
package jp.co.mitsubishielectric.security.xades.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.mitsubishielectric.security.xades.XAdESParameterException;

/**
 * CRL取得条件
 */
public class XAdESRetrieveCRLConfiguration {
    private File outputFolder = null;
    private boolean useProxy = false;
    private String proxyHost = "";
    private int proxyPort = 0;
    private SSLSocketFactory sslSocketFactory = null;
    private int timeOut = 0;

    /**
     * @param path 取得したCRLの出力先フォルダ
     * @throws XAdESParameterException フォルダが無い場合
     */
    public void setCRLOutputFolder(String path) throws XAdESParameterException {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            throw new XAdESParameterException("フォルダ(" + path + ")がありません");
        }
        outputFolder = folder;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    /**
     * @param host プロキシのホスト
     * @throws XAdESParameterException 空の場合
     */
    public void setProxyHost(String host) throws XAdESParameterException {
        if (host == null || host.isEmpty()) {
            throw new XAdESParameterException("プロキシのホストがありません");
        }
        proxyHost = host;
    }

    /**
     * @param port プロキシのポート番号
     * @throws XAdESParameterException ポート番号ではない場合
     */
    public void setProxyPort(String port) throws XAdESParameterException {
        try {
            proxyPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            proxyPort = -1;
        }
        if (proxyPort < 0 || proxyPort > 65535) {
            throw new XAdESParameterException("ポート番号ではありません:" + port);
        }
    }

    /**
     * @param path https の接続先を信頼するためのキーストア (空の場合 JDK の既定)
     * @param password キーストアのパスワード
     * @throws XAdESParameterException キーストアを読み込めない場合
     */
    public void setSSLKeyStore(String path, String password) throws XAdESParameterException {
        if (path == null || path.isEmpty()) {
            sslSocketFactory = null;
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(new File(path), password.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = context.getSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            throw new XAdESParameterException("キーストア(" + path + ")を読み込めません:" + e.getMessage());
        }
    }

    /**
     * @param timeOut 接続・読み込みのタイムアウト (ミリ秒、0 は無制限)
     * @throws XAdESParameterException 負の場合
     */
    public void setTimeOut(int timeOut) throws XAdESParameterException {
        if (timeOut < 0) {
            throw new XAdESParameterException("タイムアウトが負です:" + timeOut);
        }
        this.timeOut = timeOut;
    }

    /**
     * CRLを取得し、出力先フォルダに URI の最後の名前で保存する
     * @param uri CRL配布点の URI (http または https)
     * @return CRL
     * @throws IOException 取得・保存に失敗した場合
     * @throws GeneralSecurityException CRLではない場合
     */
    public X509CRL retrieve(String uri) throws IOException, GeneralSecurityException {
        URL url = new URL(uri);
        Proxy proxy = useProxy ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)) : Proxy.NO_PROXY;
        URLConnection connection = url.openConnection(proxy);
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        byte[] data;
        try (InputStream in = connection.getInputStream()) {
            data = in.readAllBytes();
        }
        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
        String name = new File(url.getPath()).getName();
        Files.write(new File(outputFolder, name.isEmpty() ? "crl" : name).toPath(), data);
        return crl;
    }
}
