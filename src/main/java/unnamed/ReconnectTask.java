/*
 * Timer task whose run asks the model to show chat with no contact and index -1.
 */
package unnamed;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    private final AppModel service;

    private ReconnectTask(AppModel instance, byte dummy) {
        this.service = instance;
    }

    public final void run() {
        this.service.showChat((RosterEntry) null, -1);
    }

    ReconnectTask(AppModel instance) {
        this(instance, (byte) 0);
    }
}
