/*
 * Common base for the app's fragments. It adds nothing beyond calling the framework's onCreate.
 */
package priratix.net.photoframe.fragment;

import android.app.Fragment;
import android.os.Bundle;

public class BaseFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
