// Stand-in for the support library's FragmentManager: the called members, over the platform one.
package android.support.v4.app;

import android.os.Bundle;

public class FragmentManager {
    private final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager);
    }

    public void putFragment(Bundle bundle, String key, Fragment fragment) {
        mManager.putFragment(bundle, key, fragment);
    }

    public Fragment getFragment(Bundle bundle, String key) {
        return (Fragment) mManager.getFragment(bundle, key);
    }
}
