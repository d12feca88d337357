package unnamed;

/**
 * The program's log: lines go to the console, and an error is also shown in the main screen's title.
 */
final class Log {
    static final int INFO = 0;
    static final int ERROR = 1;

    private Log() {}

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
