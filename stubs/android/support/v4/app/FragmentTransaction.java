// Stand-in for the support library's FragmentTransaction: the called members, over the platform one.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mTransaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mTransaction.replace(containerViewId, fragment);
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
