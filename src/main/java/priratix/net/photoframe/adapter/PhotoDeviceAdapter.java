package priratix.net.photoframe.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The settings lists: each row shows its label, the drawable under item_sel and its info text.
 */
public class PhotoDeviceAdapter extends PhotoAdapter {

    public PhotoDeviceAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        // All binding is left to PhotoAdapter; this class adds nothing to it.
        super(context, data, resource, from, to);
    }
}
