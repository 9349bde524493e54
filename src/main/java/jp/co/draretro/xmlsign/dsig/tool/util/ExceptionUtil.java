/*
 * Flattens an exception and its cause chain into one line in the caller's buffer. Each exception
 * adds its class name, a colon and its message, then every stack frame, and each piece is followed
 * by " | ". It recurses on getCause until that is null, so each cause comes after the frames of
 * the exception that wraps it.
 */
package jp.co.draretro.xmlsign.dsig.tool.util;

public final class ExceptionUtil {
    private ExceptionUtil(){
        //コンストラクタの非公開
    }
    
    /**
     * 例外とその原因のクラス名・メッセージ・スタックトレースをバッファに追記する
     * @param sbuf 追記先のバッファ
     * @param e 対象の例外
     */
    public static void appendStackTraceToBuffer(StringBuffer sbuf, Throwable e){
        if(e == null){
            return;
        }
        sbuf.append(e.getClass().getName());
        sbuf.append(":");
        sbuf.append(e.getMessage());
        sbuf.append(" | ");
        StackTraceElement[] traces = e.getStackTrace();
        if(traces != null){
            for(int i = 0; i < traces.length; i ++){
                sbuf.append(traces[i].toString());
                sbuf.append(" | ");
            }
        }
        appendStackTraceToBuffer(sbuf, e.getCause());
    }
}
