package unnamed;

/**
 * The program's log: lines go to the console, and an error is also shown in the main screen's title.
 */
final class Log {
    static final int INFO = 0;
    static final int ERROR = 1;

    private Log() {}

    /** Tracks the wait screen of a task until release. */
    static CancelHandle track(WaitScreen screen) {
        write(INFO, "waiting: " + screen.titleLabel.text);
        return new CancelHandle(screen);
    }

    /** The task is done: its wait screen goes. */
    static void release(CancelHandle handle, ScreenActionListener listener) {
        write(INFO, "done: " + handle.screen.titleLabel.text);
        DisplayManager.getInstance().close(handle.screen);
    }

    static void write(int level, String message) {
        if (message == null) return;
        System.out.println((level == ERROR ? "ERROR " : "INFO ") + message);
        AppModel main = AppModel.getInstance();
        if (level == ERROR && main != null) {
            main.setTitle(message);
            main.relayout();
        }
    }
}
