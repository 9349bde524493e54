/*
 * Appends timestamped lines to a text file when logging is switched on. The setters set the file
 * path, character set and mode. outPutLog formats a line and passes it to output, which opens,
 * writes and closes the file on every call, so no handle is held between calls. Exceptions from
 * the write are printed and swallowed, so they do not reach the caller.
 */
package jp.co.draretro.xmlsign.dsig.tool.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtil {
    private String m_sLogFile = "";
    private String m_sCharCode = "";
    /**
     * Only the value 1 turns output on; the default 0 and any other value make outPutLog do
     * nothing.
     */
    private int m_nLogMode = 0;
    
    public int getLogMode() {
        return m_nLogMode;
    }

    public String getLogFile() {
        return m_sLogFile;
    }
    
    public String getCharCode() {
        return m_sCharCode;
    }
    
    /**
     * メッセージ出力
     * @param strLog1 　処理名
     * @param strLog2　ログ本文
     */
    public void outPutLog(String strLog1, String strLog2) {

        if(1 == m_nLogMode){
            // A line looks like "[timestamp] name() body" followed by the platform line separator,
            // with the timestamp in the default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(df.format(new Date()));
            sb.append("] ");
            sb.append(strLog1);
            sb.append("() ");
            sb.append(strLog2);
            sb.append(System.getProperty("line.separator"));
            String sText = sb.toString();
            try {
                output(sText);
            } 
            catch(Exception e) {
                e.printStackTrace();
            }
        }       
    }
    
    /**
     * 編集したログ情報の出力
     * 
     * @param sText ログ情報の出力
     * @exception IOException
     */
    private void output(String sText) throws IOException {

        //＜初期化＞
        BufferedWriter bw = null;
        try {
            //＜インスタンスの作成＞
            File file = new File(m_sLogFile);
            boolean fAppend = false;
            // createNewFile returns false when the file already exists, so an existing log is
            // appended to and a new one starts empty.
            if (!file.createNewFile()) {
                fAppend = true;
            }
            OutputStreamWriter osw;
            // An empty charset name means the platform default is used.
            if(m_sCharCode.equals("")) {
                osw = new OutputStreamWriter(new FileOutputStream(file, fAppend));
            }
            else {
                FileOutputStream fos = new FileOutputStream(file, fAppend);
                try {
                    osw = new OutputStreamWriter(fos, m_sCharCode);
                }
                catch(Exception e) {
                    // An unsupported charset name falls back to the platform default on the same
                    // stream instead of failing the write.
                    osw = new OutputStreamWriter(fos);
                }
            }
            bw = new BufferedWriter(osw);
            bw.write(sText);
        }
        finally{
            if(bw != null){
                // Closing the buffered writer flushes the line and closes the underlying file
                // stream.
                bw.close();
            }
        }
    }
    
    public void setLogFile(String sLogFile) {
        m_sLogFile = sLogFile;
    }
    
    public void setCharCode(String sCharCode) {
        m_sCharCode = sCharCode;
    }
    
    public void setLogMode(int nLogMode) {
        m_nLogMode = nLogMode;
    }
}
