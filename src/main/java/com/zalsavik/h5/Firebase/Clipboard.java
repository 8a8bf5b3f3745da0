/*
 * Reads and writes plain text on the Android system clipboard for the script side. Reading runs on
 * the calling thread and returns the first clip item's text, or an empty string when there is
 * none. Writing posts the change to the UI thread and returns the input text at once.
 */
package com.zalsavik.h5.Firebase;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Clipboard {

    private static final String TAG = "H5 Clipboard";
    private static final String PACKAGE = "H5.Firebase.Clipboard";

    public Clipboard() {  
    }

    public static String GetClipboardText() {
        Log.d(TAG, "GetClipboardText: Start");
        
        ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Nothing on the clipboard
        if( clip == null)
        {
            return "";
        }
        // Only the first item is read, and an item whose text is null gives the same empty string
        // as an empty clipboard.
        ClipData.Item item = clip.getItemAt(0);
        
        if( item != null && item.getText() != null)
        {
            return item.getText().toString();
        }
        else{
            return "";
        }
    }

    private static String m_strSrcText;
    private static String m_strToastmsg;
    public static String SetClipboardText(String strSrcText, String strToastmsg)  {
        // The runnable reads this static field when it runs rather than capturing the argument, so
        // it uses whatever value was stored last.
        m_strSrcText = strSrcText;
        m_strToastmsg = strToastmsg;
        Log.d(TAG, "SetClipboardText: " + strSrcText);
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", m_strSrcText);
                clipboard.setPrimaryClip(clip); 
                Log.d(TAG, "SetClipboardText: Clipboard save complete!!");
            }
        });
        // The returned value is the input text, not a confirmation that the clipboard was written.
        return strSrcText;
    }
}
