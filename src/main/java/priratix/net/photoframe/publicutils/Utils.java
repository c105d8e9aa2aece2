/*
 * Static helpers for an Android app. They read text from files and streams, check network state,
 * parse package names from JSON, build StateListDrawable selectors from resources or saved files,
 * download files over HTTP, read the eth0 MAC address, create and delete files and directories,
 * and show one shared ProgressDialog. Most helpers stand alone. The dialog helpers share the
 * static progressDialog field: showProgressDialog creates it and dismissProgressDialog clears it.
 * Most failures are caught and logged or ignored, so callers get null, false or partial results.
 * The two string readers are the exception: they throw to the caller.
 */
package priratix.net.photoframe.publicutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 常用工具类
 */
public class Utils {


    /**
     * Shared by showProgressDialog, dismissProgressDialog and isDialogShowing, so only one dialog
     * exists at a time.
     */
    private static ProgressDialog progressDialog = null;
    public static int OvenWarnMode = 0;

    /**
     * 功能：将文件中的内容读入字符串
     *
     * @param fileName 文件名
     * @return 读取到的字符串
     */
    public static String getStringFromFile(String fileName) throws Exception {
        FileInputStream fileInputStream = new FileInputStream(fileName);
        // The file's bytes are decoded as GB2312.
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream,
                "GB2312");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String str = null;
        // readLine removes line endings, so all lines are joined with nothing between them.
        while ((str = bufferedReader.readLine()) != null) {
            stringBuilder.append(str);
        }
        // Encodes with the platform default charset and decodes as UTF-8; on Android the default
        // is UTF-8, so the text comes back the same.
        String sdString = EncodingUtils.getString(stringBuilder.toString().getBytes(), "utf-8");
        bufferedReader.close();
        inputStreamReader.close();
        fileInputStream.close();
        return sdString;
    }

    /**
     * 功能：从输入流流中读入字符串
     *
     * @param inputStream 输入流
     * @return 读取到的字符串
     */
    public static String getStringFromInputStream(InputStream inputStream)
            throws FileNotFoundException, IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // Decodes with the platform default charset.
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        while ((line = bufReader.readLine()) != null)
            stringBuilder.append(line);
        if (inputStream != null)
            inputStream.close();
        if (bufReader != null)
            bufReader.close();

        String sdString = EncodingUtils.getString(stringBuilder.toString().getBytes(), "utf-8");
        return sdString;
    }

    /**
     * 功能：判断网络状态
     *
     * @return 有网络返回true，否则返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network of any type reports CONNECTED. A null result from
        // getAllNetworkInfo gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.i("NetWorkState", "Unavailabel");
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.i("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context ctx) {
        boolean blnRtn = false;
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo mWiFiNetworkInfo = null;

        // A null context returns false instead of throwing. Only the Wi-Fi network type is
        // checked.
        if (ctx != null) {
            mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                blnRtn = mWiFiNetworkInfo.isConnected();
            }
        }

        return blnRtn;
    }


    /**
     * 解析从服务器获取的卸载应用包名
     */
    public static List<String> doDelappJsonParser(String jsonData) {
        // Expects an object whose delApp array holds objects with a packageName string. A JSON
        // error returns the names read so far: if the third entry has no packageName, the list
        // holds the first two.
        List<String> list = new ArrayList<String>();
        try {
            String packageName;
            JSONObject appObject = new JSONObject(jsonData);
            JSONArray AppArray = appObject.getJSONArray("delApp");
            for (int i = 0; i < AppArray.length(); i++) {
                JSONObject order = AppArray.getJSONObject(i);
                packageName = order.getString("packageName");
                list.add(packageName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 由 id 转换为获取图片资源，id 为 -1 时对应状态不设图片
     */
    public static StateListDrawable newSelector(Context context, int idNormal,
                                                int idPressed, int idFocused, int idUnable) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources()
                .getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources()
                .getDrawable(idPressed);
        Drawable focused = idFocused == -1 ? null : context.getResources()
                .getDrawable(idFocused);
        Drawable unable = idUnable == -1 ? null : context.getResources()
                .getDrawable(idUnable);

        // StateListDrawable uses the first entry whose states all match, so order matters and the
        // empty array at the end is the fallback. A disabled, focused view misses every enabled
        // entry and matches state_focused, so it shows focused. A disabled view without focus
        // reaches the -state_enabled entry and shows unable.
        bg.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, focused);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{android.R.attr.state_focused}, focused);
        bg.addState(new int[]{-android.R.attr.state_enabled}, unable);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * 传入参数变成file，然后创建；任一文件读取失败时返回null
     */

    public static StateListDrawable newSelector(Context context, String idNormal_file,
                                                String idPressed_file) {
        Drawable normal = null;
        Drawable pressed = null;
        StateListDrawable bg = new StateListDrawable();
        // Both names are opened from the app's private internal storage. Try-with-resources closes
        // both streams even when decoding fails.
        try (FileInputStream normalStream = context.openFileInput(idNormal_file);
             FileInputStream pressedStream = context.openFileInput(idPressed_file)) {
            normal = Drawable.createFromStream(normalStream, idNormal_file);
            pressed = Drawable.createFromStream(pressedStream, idNormal_file);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Focused states reuse the pressed image.
        Drawable focused = pressed;

        // createFromStream returns null for data it cannot decode, and that case also returns null
        // here.
        if (normal == null || pressed == null) {
            bg = null;
        } else {

            // Same order as the resource version but without the disabled entry, so a disabled
            // view without focus falls through to the empty-state entry and shows normal.
            bg.addState(new int[]{android.R.attr.state_pressed,
                    android.R.attr.state_enabled}, pressed);
            bg.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_focused}, focused);
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
            bg.addState(new int[]{android.R.attr.state_focused}, focused);
            bg.addState(new int[]{}, normal);
        }

        return bg;

    }


    /**
     * 同步方式
     */
    public static boolean downAppFile(String url, String SaveName, Context context) {
        // Blocks the calling thread for the whole download. Android does not allow network I/O on
        // the main thread, so call this from a background thread.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;

        int ch;
        try {
            response = client.execute(get);
            HttpEntity entity = response.getEntity();
            entity.getContentLength();
            InputStream is = entity.getContent();
            if (is == null) {
                throw new RuntimeException("isStream is null");
            }
            // Writes to the app's private internal storage under SaveName and replaces any file
            // already there.
            FileOutputStream fileOutputStream = context.openFileOutput(SaveName, Context.MODE_PRIVATE);
            byte[] buf = new byte[1024];
            while ((ch = is.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, ch);
            }
            is.close();
            fileOutputStream.close();
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a protocol or I/O error. It logs whether a partial file was left and
        // how big it is, then returns false.
        File f = context.getFileStreamPath(SaveName);
        if (!f.exists()) {
            Log.e("", " downAppFile-----error------ " + SaveName);
        } else {
            Log.e("", " downAppFile-----size------ " + f.length());
        }
        return false;

    }


    /**
     * 获得板子的mac地址
     */

    private static final String mac_filepath = "/sys/class/net/eth0/address";

    public static String getEthMAC() {
        Reader reader = null;
        StringBuffer sbuffer = new StringBuffer();
        try {
            // Reads in chunks of 20 chars. A 17-character address plus a newline is 18 chars,
            // fewer than the buffer, so it is kept; carriage returns are dropped, and trim removes
            // the newline.
            char[] buffer = new char[20];
            reader = new InputStreamReader(new FileInputStream(mac_filepath));
            int charread;
            while ((charread = reader.read(buffer)) != -1) {
                // 读满缓冲区且末尾不是'\r'时跳过本次内容
                if (charread != buffer.length || buffer[buffer.length - 1] == '\r')
                    for (int i = 0; i < charread; ++i) {
                        if (buffer[i] != '\r')
                            sbuffer.append(buffer[i]);
                    }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return sbuffer.toString().trim();
    }

    /**
     * 创建文件，写入内容
     *
     * @param data
     * @param path
     * @param savename
     */

    public static void createSDCardDir(String data, String path, String savename) {
        String file_path = path;
        try {
            File file = new File(file_path);
            // mkdir creates only the last directory level, so the parent of path must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }
            File my_file = new File(file_path, savename);
            // createNewFile returns false when the file already exists, so an existing file is
            // left as it is and data is not written.
            if (my_file.createNewFile()) {
                FileOutputStream fileOutputStream = new FileOutputStream(my_file);
                // Writes in GB2312, the charset getStringFromFile reads with.
                OutputStreamWriter oStreamWriter = new OutputStreamWriter(fileOutputStream, "GB2312");
                oStreamWriter.append(data);
                oStreamWriter.close();
                oStreamWriter.close();
                fileOutputStream.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载提示框
     *
     * @param message
     * @param cancel
     */
    public static void showProgressDialog(Context activity, String message,
                                          boolean cancel) {
        try {
            // The dialog is built only once. While it exists, later calls ignore their message,
            // cancel flag and context until dismissProgressDialog clears it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                if (message != null)
                    progressDialog.setMessage(message);
                else
                    progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(cancel);
            }
            // Nothing is shown when the dialog is already visible or activity is null.
            if (!isDialogShowing() && activity != null)
                progressDialog.show();
        } catch (Exception e) {

        }

    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (isDialogShowing())
                    progressDialog.dismiss();
                // Cleared even if the dialog was not showing, so the next showProgressDialog
                // builds a new dialog with new settings.
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    public static boolean isDialogShowing() {
        if (progressDialog == null) {
            return false;
        }
        return progressDialog.isShowing();
    }


    public static void downAppFile(final String url, final String SaveName, final int id, final Handler handler) {

        // Returns at once while the download runs on a new thread. Any exception ends that thread
        // after the stack trace is printed.
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;

                int ch;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // SaveName is a full file path here, while the synchronous overload uses it as
                    // a name in private internal storage.
                    File file = new File(SaveName);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    if (is == null) {
                        throw new RuntimeException("isStream is null");
                    }
                    byte[] buf = new byte[1024];
                    while ((ch = is.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, ch);
                    }
                    is.close();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {

                    }
                    return;
                }
                File f = new File(SaveName);
                boolean isError = false;
                if (!f.exists()) {
                    Log.e("", " downAppFile-----error------ " + SaveName);
                    isError = true;
                    if (handler != null) {
                    }
                } else {
                    if (handler != null && !isError) {
                        Log.d("", " downAppFile-----size------ " + f.length());
                    }
                }

            }
        }.start();
    }

    /*
    创建目录
     */
    public static String CreateDirPath(String sdcard_path, String filename) {
        File sdcard_path_file = new File(sdcard_path);
        if (!sdcard_path_file.exists()) {
            // mkdir creates only the last level, so the parent of sdcard_path must exist.
            sdcard_path_file.mkdir();
        }
        String dirfilename = filename;
        File dirfile = new File(sdcard_path + "/" + dirfilename);
        // Adds the smallest counter that gives a free name. If photos and photos0 both exist, it
        // creates photos1 and returns sdcard_path/photos1.
        if (dirfile.exists()) {
            int cou = 0;
            while (true) {
                File create_dir_file = new File(sdcard_path + "/" + dirfilename + cou);
                if (!create_dir_file.exists()) {
                    create_dir_file.mkdir();
                    dirfilename = dirfilename + cou;
                    break;
                }
                cou++;
            }
        } else {
            dirfile.mkdir();
        }
        return sdcard_path + "/" + dirfilename;
    }

    /*
    移除文件
     */
    public static void DeleteFileAll(String name) {

        // Deletes depth first: children go before their directory, because a directory that is not
        // empty cannot be deleted. A path that does not exist does nothing.
        File file = new File(name);
        if (file.exists()) {
            try {
                if (file.isDirectory()) {
                    // listFiles returns null for a path it cannot list, which is why it is checked
                    // before use.
                    if (file.listFiles() != null && file.listFiles().length > 0) {
                        for (File file_path : file.listFiles()) {
                            String file_abs_path = file_path.getAbsolutePath();
                            DeleteFileAll(file_abs_path);
                        }
                    }
                }
                // Entries that cannot be written are skipped. Exceptions are swallowed, so the
                // caller gets no sign that a delete failed.
                if (file.canWrite())
                    file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 将dp转换为与之相等的px
     */
    public static int dp2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values half up: 3dp at density 1.5 is
        // 4.5, which becomes 5.0 and then 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
