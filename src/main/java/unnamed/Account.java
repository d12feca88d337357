package unnamed;

import java.util.Hashtable;

/** What the account keeps about its contacts. */
public final class Account {
    /** Bare jid -> Object[] whose first element is the contact's importance, shown on its row. */
    public final Hashtable contactStatus = new Hashtable();
}
