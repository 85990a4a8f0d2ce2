// Stand-in for the support library's FragmentManager and its transaction, wrapping the platform ones.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public Transaction beginTransaction() {
        return new Transaction(manager.beginTransaction());
    }

    /** Finds a fragment by its id (a layout's fragment tag or its container). */
    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public static class Transaction {

        final android.app.FragmentTransaction transaction;

        Transaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** Replaces the fragment shown in the container. */
        public Transaction replace(int containerId, Fragment fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        /** Adds a fragment without a container under a tag. */
        public Transaction add(Fragment fragment, String tag) {
            transaction.add(fragment, tag);
            return this;
        }

        /** Commits. */
        public int commit() {
            return transaction.commit();
        }
    }
}
