/*
 * Static file logger: outPutLog builds a timestamped line and, only when the mode is 1, appends it
 * to the configured file in the configured character set. The three settings are static, so the
 * instance setters on any LogUtil object change logging for every caller. The default mode 0
 * suppresses all output until it is set.
 */
package jp.co.draretro.xmlsign.pkcs11;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ログユーティリティクラス
 * 
 */
public final class LogUtil {

    /**
     * ログファイル名
     */
    private static String m_sLogFile = "";

    /**
     * 文字コード
     */
    private static String m_sCharCode = "";

    /**
     * ロギングモード
     * <ul>
     * <li>1 : ログを出力する</li>
     * <li>その他 : ログを出力しない</li>
     * </ul>
     *  
     */
    private static int m_nLogMode = 0;

    /**
     * ロギングモードを取得する.
     * 
     * @return ロギングモード
     */
    public int getLogMode() {
        return m_nLogMode;
    }

    /**
     * ログファイル名を取得する.
     * 
     * @return ログファイル名
     */
    public String getLogFile() {
        return m_sLogFile;
    }

    /**
     * 文字コードを取得する.
     * 
     * @return 文字コード
     */
    public String getCharCode() {
        return m_sCharCode;
    }

    /**
     * ログ出力ライブラリ.
     * 
     * <p>
     * ロギングモードに応じたログを、ログファイルに追記する。
     * 
     * @param strLog1  ログID
     * @param strLog2  ログ引数
     */
    public static void outPutLog(String strLog1, String strLog2) {

        // Any mode other than 1 skips both formatting and file access.
        if (1 == m_nLogMode) {
            // 現在時刻のフォーマットを作成する
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //ログ部を作成する
            StringBuffer sb = new StringBuffer();

            sb.append("[");
            sb.append(df.format(new Date()));
            sb.append("] ");
            // For example, strLog1 "Foo::getProvider()" and strLog2 "start" give "[yyyy-MM-dd
            // HH:mm:ss] Foo::getProvider()() start" plus the line separator, because "()" is
            // appended even when the name already ends in parentheses.
            sb.append(strLog1);
            sb.append("() ");
            sb.append(strLog2);
            sb.append(System.getProperty("line.separator"));

            String sText = sb.toString();

            // ログをファイルに出力する
            try {
                output(sText);
            }
            catch (Exception e) {
            	// Write failures are printed to standard error and never propagate, so logging
            	// cannot interrupt the caller.
            	e.printStackTrace();
            }
        }
    }

    /**
     * ログをファイルに出力する.
     * 
     * @param sText  出力文字列
     * @throws IOException
     */
    private static void output(String sText) throws IOException {

        BufferedWriter bw = null;

        try {
            File file = new File(m_sLogFile);
            boolean fAppend = false;

            // ログファイルが存在しなければ新規作成する
            if (!file.createNewFile()) {
                // ログファイルが既に存在する場合、追記する
                fAppend = true;
            }

            OutputStreamWriter osw;

            if (m_sCharCode.equals("")) {
                //文字コードが設定されていない場合、デフォルトの文字コードで出力する
                osw = new OutputStreamWriter(new FileOutputStream(file, fAppend));
            }
            else {
                //文字コードで指定された型式で出力する
                FileOutputStream fos = new FileOutputStream(file, fAppend);
                try {
                    // An unsupported charset name makes this constructor throw, and the fallback
                    // writes the same file stream with the platform default encoding.
                    osw = new OutputStreamWriter(fos, m_sCharCode);
                }
                catch (Exception e) {
                    //文字コード指定に失敗した場合、デフォルトの文字コードで出力する
                    osw = new OutputStreamWriter(fos);
                }
            }

            bw = new BufferedWriter(osw);
            bw.write(sText);
        }
        finally {
            if (bw != null) {
                // Closing flushes the buffered text and closes the file stream; it runs even when
                // the write fails, and that IOException then reaches outPutLog.
                bw.close();
            }
        }
    }

    /**
     * ログ出力パス名を設定する.
     * 
     * @param sLogFile  ログ出力パス名
     */
    public void setLogFile(String sLogFile) {
        m_sLogFile = sLogFile;
    }

    /**
     * ログファイル文字コードを設定する.
     * 
     * @param sCharCode  ログファイル文字コード
     */
    public void setCharCode(String sCharCode) {
        m_sCharCode = sCharCode;
    }

    /**
     * ロギングモードを設定する.
     * 
     * @param nLogMode  ロギングモード
     */
    public void setLogMode(int nLogMode) {
        m_nLogMode = nLogMode;
    }
}
