/*
 * Subclasses get a back-key handler that consumes the key, finishes the activity and commits logon
 * = false to the preferences file named "pref"; all other keys keep the default handling.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;

/**
 * 
 * 뒤로 키를 누르면 종료하고 로그아웃 상태로 저장한다.
 *
 */
public class TabParentActivity extends Activity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tests the event's own key code, and repeated back events from a held key take this path
        // too.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            finish();
            
            SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
    		SharedPreferences.Editor editor = pref.edit();
    		
    		editor.putBoolean("logon", false );
    		editor.commit();
    		
            return true;
        }
                
        return super.onKeyDown(keyCode,event);
    }
 
}
