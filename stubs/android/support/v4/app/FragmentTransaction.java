// Stand-in for the support library's FragmentTransaction: the called members, over the platform one.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager mManager;
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentManager manager) {
        mManager = manager;
        mTransaction = manager.beginTransaction();
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mTransaction.add(containerViewId, fragment);
        return this;
    }

    /**
     * As the support library did, the fragment in the container goes first, at once, so the new
     * fragment's views are the only ones in the container when it looks them up from its
     * activity.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        // Removes only the fragment that findFragmentById returns, and does it at once; the
        // support library's replace removes every fragment added to the container, and only on
        // commit.
        android.app.Fragment current = mManager.findFragmentById(containerViewId);
        if (current != null) {
            mManager.beginTransaction().remove(current).commitNow();
        }
        mTransaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mTransaction.show(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mTransaction.hide(fragment);
        return this;
    }

    public int commit() {
        return mTransaction.commit();
    }
}
