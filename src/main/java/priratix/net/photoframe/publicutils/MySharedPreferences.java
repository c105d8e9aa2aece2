/*
 * Saves and reads four values in the app's private preferences file NAME: a first-run flag, a
 * sign-in flag, a user name and a password. Each setter looks up the file, writes one key through
 * an editor and calls apply, which updates memory at once and writes to disk in the background.
 * Each getter looks up the same file again and reads one key with a fallback value. The
 * mySharedPreferences and editor fields are reassigned at the start of every call, so no method
 * depends on their earlier values.
 */
package priratix.net.photoframe.publicutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Renaming this file or any key below hides values that were already saved, and the getters
     * then return their defaults.
     */
    private static final String NAME = "photoframe"; // preferences file name
    private static final String FirstRun = "FirstRun";
    private static final String SignIn = "SignIn";
    private static final String UserName = "UserName";
    private static final String PassWord = "PassWord";

    private Context mContext;

    /**
     * Only the context is kept; the preferences are looked up again on every call.
     */
    public MySharedPreferences(Context context)
    {
        mContext= context;

    }

    public void setFirstRun(boolean data){
        mySharedPreferences = mContext.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        editor = mySharedPreferences.edit();
        // 用putBoolean的方法保存数据
        editor.putBoolean(FirstRun, data);
        // 提交当前数据
        editor.apply();
    }
    /**
     * Returns false until setFirstRun has stored a value.
     */
    public boolean getFirstRun() {
        mySharedPreferences = mContext.getSharedPreferences(NAME,
                Activity.MODE_PRIVATE);
        // 使用getBoolean方法获得value，注意第2个参数是value的默认值
        boolean res = mySharedPreferences.getBoolean(FirstRun, false);
        return  res;
    }

    public void setSignIn(boolean data){
        mySharedPreferences = mContext.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        editor = mySharedPreferences.edit();
        // 用putBoolean的方法保存数据
        editor.putBoolean(SignIn, data);
        // 提交当前数据
        editor.apply();
    }

    /**
     * Returns false until setSignIn has stored a value.
     */
    public boolean getSignIn() {
        mySharedPreferences = mContext.getSharedPreferences(NAME,
                Activity.MODE_PRIVATE);
        // 使用getBoolean方法获得value，注意第2个参数是value的默认值
        boolean res = mySharedPreferences.getBoolean(SignIn, false);
        return  res;
    }


    public void setUserName(String username){
        mySharedPreferences = mContext.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString(UserName, username);
        // 提交当前数据
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when no user name has been saved.
     */
    public String getUserName() {
        mySharedPreferences = mContext.getSharedPreferences(NAME,
                Activity.MODE_PRIVATE);
        // 使用getString方法获得value，注意第2个参数是value的默认值
        String res = mySharedPreferences.getString(UserName, "");
        return  res;
    }

    public void setPassWord(String ps){
        mySharedPreferences = mContext.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString(PassWord, ps);
        // 提交当前数据
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when no password has been saved.
     */
    public String getPassWord() {
        mySharedPreferences = mContext.getSharedPreferences(NAME,
                Activity.MODE_PRIVATE);
        // 使用getString方法获得value，注意第2个参数是value的默认值
        String res = mySharedPreferences.getString(PassWord, "");
        return  res;
    }

}
