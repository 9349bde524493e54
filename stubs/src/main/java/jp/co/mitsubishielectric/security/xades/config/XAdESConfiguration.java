/*
 * Stand-in for the vendor XAdES verifier class of the same name, which cannot be had: the
 * verification settings (certificate-store and trust-anchor folders holding DER or PEM
 * certificates and CRLs, signature format, CRL verification and download).
 */
package jp.co.mitsubishielectric.security.xades.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jp.co.mitsubishielectric.security.xades.XAdESParameterException;

/**
 * 検証条件
 */
public class XAdESConfiguration {
    private final List<File> certStoreFolders = new ArrayList<File>();
    private final List<File> trustAnchorFolders = new ArrayList<File>();
    /** 1: XAdES、2: XML-DSig */
    private int signatureFormat = 1;
    private boolean crlVerify = false;
    private boolean crlDownload = false;
    private boolean enableCRLDownloader = false;
    private XAdESRetrieveCRLConfiguration retrieveCRLConfiguration = null;

    /**
     * @param path 証明書ストアのフォルダ
     * @throws XAdESParameterException フォルダが無い場合
     */
    public void addESCertStoreFolder(String path) throws XAdESParameterException {
        certStoreFolders.add(folder(path));
    }

    /**
     * タイムスタンプは検証しないため、フォルダの確認のみ行う
     * @param path TSA証明書ストアのフォルダ
     * @throws XAdESParameterException フォルダが無い場合
     */
    public void addTSACertStoreFolder(String path) throws XAdESParameterException {
        folder(path);
    }

    /**
     * @param path トラストアンカーのフォルダ
     * @throws XAdESParameterException フォルダが無い場合
     */
    public void addTrustAnchorFolder(String path) throws XAdESParameterException {
        trustAnchorFolders.add(folder(path));
    }

    /**
     * @param mode 失効検証方式 (1: CRL のみ対応)
     * @throws XAdESParameterException 未対応の方式の場合
     */
    public void setVerifyRevocationMode(int mode) throws XAdESParameterException {
        if (mode != 1) {
            throw new XAdESParameterException("未対応の失効検証方式です:" + mode);
        }
    }

    /**
     * @param format 延長フォーマット (1: XAdES 1.3.2 のみ対応)
     * @throws XAdESParameterException 未対応のフォーマットの場合
     */
    public void setExtensionFormat(int format) throws XAdESParameterException {
        if (format != 1) {
            throw new XAdESParameterException("未対応の延長フォーマットです:" + format);
        }
    }

    /**
     * @param format 署名形式 (1: XAdES、2: XML-DSig)
     * @throws XAdESParameterException 未対応の形式の場合
     */
    public void setSignatureFormat(int format) throws XAdESParameterException {
        if (format != 1 && format != 2) {
            throw new XAdESParameterException("未対応の署名形式です:" + format);
        }
        signatureFormat = format;
    }

    public void setCRLVerify(boolean crlVerify) {
        this.crlVerify = crlVerify;
    }

    public void setCRLDownload(boolean crlDownload) {
        this.crlDownload = crlDownload;
    }

    public void setEnableCRLDownloader(boolean enableCRLDownloader) {
        this.enableCRLDownloader = enableCRLDownloader;
    }

    /**
     * @param configuration CRL取得条件
     * @throws XAdESParameterException null の場合
     */
    public void setRetrieveCRLConfiguration(XAdESRetrieveCRLConfiguration configuration)
            throws XAdESParameterException {
        if (configuration == null) {
            throw new XAdESParameterException("CRL取得条件がありません");
        }
        retrieveCRLConfiguration = configuration;
    }

    public boolean isXAdESFormat() {
        return signatureFormat == 1;
    }

    public boolean isCRLVerify() {
        return crlVerify;
    }

    /**
     * @return CRLを取得する場合その条件、取得しない場合 null
     */
    public XAdESRetrieveCRLConfiguration getCRLDownloader() {
        return crlDownload && enableCRLDownloader ? retrieveCRLConfiguration : null;
    }

    /**
     * @return 証明書ストアの証明書とCRL
     */
    public List<Object> readCertStores() throws IOException, CertificateException {
        return read(certStoreFolders);
    }

    /**
     * @return トラストアンカーのフォルダの証明書とCRL
     */
    public List<Object> readTrustAnchors() throws IOException, CertificateException {
        return read(trustAnchorFolders);
    }

    private static File folder(String path) throws XAdESParameterException {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            throw new XAdESParameterException("フォルダ(" + path + ")がありません");
        }
        return folder;
    }

    // フォルダ内の証明書とCRL (DER または PEM) を読み込む。それ以外のファイルは読み飛ばす
    private static List<Object> read(List<File> folders) throws IOException, CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<Object> objects = new ArrayList<Object>();
        for (File folder : folders) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                Collection<?> found = Collections.emptyList();
                try {
                    found = factory.generateCertificates(new ByteArrayInputStream(data));
                } catch (CertificateException e) {
                    found = Collections.emptyList();
                }
                if (found.isEmpty()) {
                    try {
                        found = factory.generateCRLs(new ByteArrayInputStream(data));
                    } catch (CRLException e) {
                        found = Collections.emptyList();
                    }
                }
                objects.addAll(found);
            }
        }
        return objects;
    }
}
