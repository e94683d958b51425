// Stand-in for ActionBarSherlock's SherlockFragment, whose served build accepts no host but its own
// activity: a support Fragment.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
}
