/*
 * Turns any object into a JSON string with Gson, through a shared instance that the first
 * getInstance call creates and that keeps that call's Context.
 */
package priratix.net.photoframe.publicutils;

import android.content.Context;

import com.google.gson.Gson;

public class Gson_resdata {
    public Context context;
    public static Gson_resdata gson_resdata;

    /**
     * Later calls return the first instance and ignore mcontext.
     */
    public static synchronized Gson_resdata getInstance(Context mcontext) {
        if (gson_resdata == null) {
            gson_resdata = new Gson_resdata(mcontext);
        }
        return gson_resdata;
    }

    public Gson_resdata(Context context) {
        this.context = context;
    }

    public void StringRequest(final String response) {

    }

    /**
     * @param httpresdata javaBean对象
     * @return 序列化数据
     */
    public String getJSonData(Object httpresdata) {
        // Stays null when Gson throws, because the exception is swallowed.
        String RetBeanStr = null;
        try {
            Gson gson = new Gson();
            RetBeanStr = gson.toJson(httpresdata);
        } catch (Exception e) {
        }
        return RetBeanStr;
    }

}
